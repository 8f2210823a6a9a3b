/*
 * Fetches the latest version config and parses it into an UpgradeParam for the caller's callback.
 * Parsing also stores the app icon in preferences. A static flag drops any call made while a
 * request is still pending, and it is cleared in both onSuccess and onError.
 */
package com.elrara.libs.upgrade;

import android.app.Activity;

import com.elrara.libs.config.ServerConfig;
import com.elrara.libs.http.NHttpRequestHelper;
import com.elrara.libs.util.SharedPerferencesUtils;
import com.obrabex.libs.common.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeModel {

    private static final String URL_UPGRADE = ServerConfig.HOST + "/mobi/v1/config/latest.json";
    /**
     * Shared by all callers and set before the request starts.
     */
    private static boolean isRequesting = false;

    public interface Callback {
        public void onSuccess(UpgradeParam param);

        public void onError();
    }

    public static void getUpgradeInfo(final Activity activity, final Callback callback) {
        // A dropped call gets no callback at all.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        NHttpRequestHelper<UpgradeParam> requestHelper = new NHttpRequestHelper<UpgradeParam>(activity,
                new NHttpRequestHelper.Callback<UpgradeParam>() {
                    @Override
                    public void onSuccess(UpgradeParam entity) {
                        isRequesting = false;
                        callback.onSuccess(entity);
                    }

                    @Override
                    public void onError(int ret, JSONObject json) {
                        isRequesting = false;
                        callback.onError();
                    }

                    @Override
                    public UpgradeParam doParse(JSONObject json) throws JSONException {
                        return parse(activity, json);
                    }

                });
        // No query parameters are sent.
        requestHelper.startGetting(URL_UPGRADE, null);
    }


    private static UpgradeParam parse(Activity activity, JSONObject json) throws JSONException {
        // Uses getJSONObject, so a reply without "data" or "version" throws JSONException here.
        JSONObject jsonObject = json.getJSONObject("data").getJSONObject("version");

        // With null as the default, a missing icon is stored as null rather than as an empty
        // string.
        String appIcon = jsonObject.optString("icon", null);
        SharedPerferencesUtils sharedPerferencesUtils = SharedPerferencesUtils.initPerferencesUtils(activity);
        sharedPerferencesUtils.setAppIcon(appIcon);

        String lastestVersion = jsonObject.optString("lastestVersion");
        String lowVersion = jsonObject.optString("lowVersion");
        // Only "1", after trimming spaces, means forced; a missing key gives "" and so false.
        boolean _isForceUpdate = jsonObject.optString("isForce").trim().equals("1");
        String _upgradeTitle = jsonObject.optString("title");
        String _upgradeDesc = jsonObject.optString("about");
        String _upgradeApkUrl = jsonObject.optString("package");
        String _attachTip = jsonObject.optString("attachDesc");
        String _attachApkUrl = jsonObject.optString("attachPackage");

        // The installed version name is passed first, ahead of lowVersion and lastestVersion from
        // the server.
        return new UpgradeParam(ActivityUtil.getCurrentVersionName(activity), lowVersion, lastestVersion, _isForceUpdate,
                _upgradeTitle, _upgradeApkUrl, _upgradeDesc, _attachApkUrl, _attachTip);

    }
}
