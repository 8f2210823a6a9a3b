/*
 * Makes an image address absolute: null, empty and http(s) URLs pass unchanged, and a path gets
 * AppConfig.BASE_URL in front.
 */
package com.obrabex.libs.carins.service.image;

import android.text.TextUtils;

import com.obrabex.libs.carins.cfg.AppConfig;

/**
 * Image addresses as the insurance service sends them: a full URL stays, a path is on its server.
 */
public class ImageUrlBuilder {

    public static String build(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Exactly one slash joins them, e.g. "img/a.png" and "/img/a.png" both become BASE_URL +
        // "/img/a.png".
        return AppConfig.BASE_URL + (url.startsWith("/") ? url : "/" + url);
    }
}
