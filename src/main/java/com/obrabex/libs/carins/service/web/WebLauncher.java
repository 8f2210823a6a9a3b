/*
 * Builds the intent for the browser activity class that LinkFactory names, with the page URL and
 * title as "url" and "title" extras, and starts it.
 */
package com.obrabex.libs.carins.service.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrara.libs.h5.LinkFactory;

/**
 * Opens one of the module's web pages in the host's H5 screen (LinkFactory's browser). The title
 * is left empty, so the screen shows the page's own title.
 */
public class WebLauncher {

    public static void open(Activity activity, String url) {
        // No result is expected here; WebShowStragegy starts the same intent for a result.
        activity.startActivity(intent(activity, url, ""));
    }

    /** The H5 screen's intent for a url under a title. */
    public static Intent intent(Context context, String url, String title) {
        return new Intent(context, LinkFactory.getBrowser()).putExtra("url", url).putExtra("title", title);
    }
}
