/*
 * Sends one SMS-code request through ApiRequest. The public methods differ only in the type param,
 * which tells the service what the code is for. The outcome goes back through
 * AccountManager.Reply.
 */
package com.obrabex.libs.carins.service.account.support.net;

import com.obrabex.libs.carins.service.account.AccountManager;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

/**
 * Asks the sign-in service to text a code to a phone, for a login, a password reset or a
 * registration; the code is then sent along with that request.
 */
public class SmsApi {

    public static void fetchLoginCode(String phone, AccountManager.AsyncCallback callback) {
        // AccountManager.sendVerifyCode calls this.
        fetch(phone, "login", callback);
    }

    public static void fetchResetCode(String phone, AccountManager.AsyncCallback callback) {
        fetch(phone, "reset", callback);
    }

    /** The registration's code. */
    public static void fetchCode(String phone, AccountManager.AsyncCallback callback) {
        // Its code goes with RegisterApi.register.
        fetch(phone, "register", callback);
    }

    private static void fetch(String phone, String type, AccountManager.AsyncCallback callback) {
        // The service decides from type which later request will accept the code.
        ApiRequest.create("/mobile/v1/account/send_sms_code.sgi", new AccountManager.Reply(callback))
                .addParam("phone", phone)
                .addParam("type", type)
                .send();
    }
}
