/*
 * Builds a share for the given text and opens the share board on the activity. A new
 * ShareController is filled through ShareUtil.prepareToShare with the share_title string, the
 * text, the app icon URL read from saved preferences and the download page on ServerConfig.HOST.
 * Only after that is the board shown.
 */
package com.elrara.apps.carcalc;

import android.app.Activity;

import com.elrara.apps.carcalc.config.ServerConfig;
import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.util.ShareUtil;
import com.elrara.libs.util.SharedPerferencesUtils;

/**
 * Shares a text through the share board, with the app's share title, icon and download page as
 * CalculateLogic.shareApp shares the app.
 */
public class ShareUtils {

    public static void share(Activity activity, String text) {
        ShareController shareController = new ShareController(activity, "");
        String iconUrl = SharedPerferencesUtils.initPerferencesUtils(activity).getAppIcon();
        ShareUtil.prepareToShare(shareController, activity.getString(R.string.share_title), text, iconUrl,
                ServerConfig.HOST + "/download.html");
        shareController.showShareBoard();
    }
}
