/*
 * Holds the sign-in mode read from the server config.
 */
package com.obrabex.libs.carins.service.config.entity;

import org.json.JSONObject;

/**
 * The server config's "login_mode": 0 asks no phone, 1 needs a signed-in account or an SMS code,
 * 2 asks the phone without a code.
 */
public class LoginModeConfig {

    private final int mode;

    public LoginModeConfig(JSONObject json) {
        // A missing "mode" gives 1.
        mode = json.optInt("mode", 1);
    }

    public int getMode() {
        return mode;
    }
}
