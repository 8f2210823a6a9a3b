/*
 * Holds the signed-in phone and token in one lazily made process-wide instance; they live only in
 * memory, so a new process starts signed out.
 */
package com.obrabex.libs.carins.service.user;

import android.text.TextUtils;

/**
 * The signed-in account of this process: the phone and token the sign-in service answered with
 * (LoginApi stores them).
 */
public class LoginService {

    private static LoginService instance;

    private String phone;
    private String token;

    public static synchronized void init() {
        if (instance == null) {
            instance = new LoginService();
        }
    }

    public static synchronized LoginService getInstance() {
        // Creates the instance on demand, so callers need not run init first.
        init();
        return instance;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isLoggedIn() {
        // Only the token counts: a phone without a token is signed out.
        return !TextUtils.isEmpty(token);
    }

    public void setLogin(String phone, String token) {
        this.phone = phone;
        this.token = token;
    }
}
