package com.obrabex.libs.carins.service.account;

import android.app.Activity;

import com.obrabex.libs.carins.service.account.login.LoginApi;
import com.obrabex.libs.carins.service.account.support.net.SmsApi;
import com.obrabex.libs.carins.service.manager.ServiceManager;
import com.obrabex.libs.carins.service.user.AccountServiceInner;
import com.obrabex.libs.carins.service.user.LoginService;

/**
 * The sign-in as the insurance screens use it: the state LoginService keeps, and the SMS code and
 * code login of the account screens.
 */
public class AccountManager {

    /**
     * The answer of a sign-in request: onSuccess with the service's code and message, or onFail
     * with its code and reason (never empty; the reason is a network one when no answer came).
     */
    public interface AsyncCallback {
        void onSuccess(int errorCode, String desc);

        void onFail(int errorCode, String desc);
    }

    public static boolean isLoggedIn() {
        return LoginService.getInstance().isLoggedIn();
    }

    public static boolean isThirdPartyEnabled() {
        return ServiceManager.getService(AccountServiceInner.class) != null;
    }

    public static void login(Activity activity, String phone, String code, AsyncCallback callback) {
        LoginApi.codeLogin(phone, code, callback);
    }

    public static void sendVerifyCode(String phone, AsyncCallback callback) {
        SmsApi.fetchLoginCode(phone, callback);
    }
}
