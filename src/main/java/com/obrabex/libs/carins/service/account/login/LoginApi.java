/*
 * Sends the three sign-in requests through ApiRequest, each with its own path and params. Every
 * request uses LoginReply, which writes the returned phone and token into LoginService. Only after
 * that does it report success through AccountManager.Reply, so the caller's callback already finds
 * the account signed in.
 */
package com.obrabex.libs.carins.service.account.login;

import android.app.Activity;

import com.obrabex.libs.carins.service.account.AccountManager;
import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.carins.service.user.LoginService;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.tencent.wechat.TencentWxCfg;

import org.json.JSONObject;

/**
 * The three sign-ins: SMS code, password, and the code WeChat gave for this app. The service
 * answers the account's phone and token, which LoginService keeps before the callback runs.
 */
public class LoginApi {

    /**
     * Sent to the service as app_id and also given to the WeChat platform config, so the server
     * and the platform see the same app.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static void weixinLogin(Activity activity, String weixinCode, AccountManager.AsyncCallback callback) {
        // The code is WeChat's for this app id; the platform registers the app with WeChat.
        PlatformFacotry.createPlatform(activity, 2, new TencentWxCfg(WX_APP_ID));
        // The server swaps the WeChat code for this app's account, so the code only means
        // something together with app_id.
        ApiRequest.create("/mobile/v1/account/weixin_login.sgi", new LoginReply(callback))
                .addParam("app_id", WX_APP_ID)
                .addParam("code", weixinCode)
                .send();
    }

    public static void codeLogin(String phone, String code, AccountManager.AsyncCallback callback) {
        // The code is the one SmsApi.fetchLoginCode had the service text to this phone.
        ApiRequest.create("/mobile/v1/account/code_login.sgi", new LoginReply(callback))
                .addParam("phone", phone)
                .addParam("code", code)
                .send();
    }

    public static void passwordLogin(String phone, String password, AccountManager.AsyncCallback callback) {
        ApiRequest.create("/mobile/v1/account/password_login.sgi", new LoginReply(callback))
                .addParam("phone", phone)
                .addParam("password", password)
                .send();
    }

    private static class LoginReply extends AccountManager.Reply {
        LoginReply(AccountManager.AsyncCallback callback) {
            super(callback);
        }

        @Override
        public void onSuccess(JSONObject data) {
            // Stores the sign-in first, so that isLoggedIn is already true when the caller's
            // onSuccess runs.
            LoginService.getInstance().setLogin(data.optString("phone"), data.optString("token"));
            super.onSuccess(data);
        }
    }
}
