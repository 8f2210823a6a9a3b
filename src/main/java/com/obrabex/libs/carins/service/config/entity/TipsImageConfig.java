/*
 * Holds the picture address read from the server config.
 */
package com.obrabex.libs.carins.service.config.entity;

import org.json.JSONObject;

/**
 * The server config's "tips_image": the picture the car input screen shows above its form.
 */
public class TipsImageConfig {

    private final String url;

    public TipsImageConfig(JSONObject json) {
        // A missing "url" gives optString's default.
        url = json.optString("url");
    }

    public String getUrl() {
        return url;
    }
}
