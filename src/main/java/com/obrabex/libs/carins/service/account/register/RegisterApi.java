/*
 * Sends a registration through ApiRequest. The code comes from SmsApi.fetchCode, and the outcome
 * goes to the callback through AccountManager.Reply.
 */
package com.obrabex.libs.carins.service.account.register;

import com.obrabex.libs.carins.service.account.AccountManager;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

/**
 * Registers a phone with a password, with the registration code the sign-in service texted to it.
 */
public class RegisterApi {

    public static void register(String phone, String code, String password, AccountManager.AsyncCallback callback) {
        // A success does not sign the user in; only LoginApi's replies store a login.
        ApiRequest.create("/mobile/v1/account/register.sgi", new AccountManager.Reply(callback))
                .addParam("phone", phone)
                .addParam("code", code)
                .addParam("password", password)
                .send();
    }
}
