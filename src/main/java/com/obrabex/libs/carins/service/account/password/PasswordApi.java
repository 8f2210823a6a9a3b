/*
 * Sends a password reset through ApiRequest. The code comes from SmsApi.fetchResetCode, and the
 * outcome goes to the callback through AccountManager.Reply.
 */
package com.obrabex.libs.carins.service.account.password;

import com.obrabex.libs.carins.service.account.AccountManager;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

/**
 * Sets a new password for a phone, with the reset code the sign-in service texted to it.
 */
public class PasswordApi {

    public static void resetPassword(String phone, String code, String password, AccountManager.AsyncCallback callback) {
        // A success does not sign the user in; only LoginApi's replies store a login.
        ApiRequest.create("/mobile/v1/account/reset_password.sgi", new AccountManager.Reply(callback))
                .addParam("phone", phone)
                .addParam("code", code)
                .addParam("password", password)
                .send();
    }
}
