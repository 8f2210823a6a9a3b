/*
 * Gives the insurance screens one place for sign-in. Status questions go to LoginService and to
 * the registered services. SMS code and code login are passed on to SmsApi and LoginApi. Reply
 * turns an ApiRequest answer into the AsyncCallback form that every account request uses.
 */
package com.obrabex.libs.carins.service.account;

import android.app.Activity;

import com.obrabex.libs.carins.service.account.login.LoginApi;
import com.obrabex.libs.carins.service.account.support.net.SmsApi;
import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.carins.service.manager.ServiceManager;
import com.obrabex.libs.carins.service.user.AccountServiceInner;
import com.obrabex.libs.carins.service.user.LoginService;

import org.json.JSONObject;

/**
 * The sign-in as the insurance screens use it: the state LoginService keeps, and the SMS code and
 * code login of the account screens.
 */
public class AccountManager {

    /**
     * The answer of a sign-in request: onSuccess, or onFail with the code and the reason the
     * service (or ApiRequest, when no answer came) gave.
     */
    public interface AsyncCallback {
        void onSuccess(int errorCode, String desc);

        void onFail(int errorCode, String desc);
    }

    public static boolean isLoggedIn() {
        // Reads the sign-in state that LoginApi's replies store in LoginService.
        return LoginService.getInstance().isLoggedIn();
    }

    public static boolean isThirdPartyEnabled() {
        // True only when a host has registered an AccountServiceInner with ServiceManager.
        return ServiceManager.getService(AccountServiceInner.class) != null;
    }

    public static void login(Activity activity, String phone, String code, AsyncCallback callback) {
        // LoginApi stores the account's phone and token before the callback's onSuccess runs.
        LoginApi.codeLogin(phone, code, callback);
    }

    public static void sendVerifyCode(String phone, AsyncCallback callback) {
        SmsApi.fetchLoginCode(phone, callback);
    }

    /** Hands a sign-in request's answer to an AsyncCallback. */
    public static class Reply implements ApiRequest.Callback {
        private final AsyncCallback callback;

        public Reply(AsyncCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject data) {
            // Success always reports code 0 and an empty description, and the reply data is not
            // passed on. Subclasses such as LoginApi's read the data before calling this.
            callback.onSuccess(0, "");
        }

        @Override
        public void onFail(int code, String msg) {
            // Passes on ApiRequest's code and message unchanged, including its network and parse
            // errors.
            callback.onFail(code, msg);
        }
    }
}
