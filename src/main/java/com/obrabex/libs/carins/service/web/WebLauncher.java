package com.obrabex.libs.carins.service.web;

import android.app.Activity;
import android.content.Intent;

import com.elrara.libs.h5.LinkFactory;

/**
 * Opens one of the module's web pages in the host's H5 screen (LinkFactory's browser). The title
 * is left empty, so the screen shows the page's own title.
 */
public class WebLauncher {

    public static void open(Activity activity, String url) {
        Intent intent = new Intent(activity, LinkFactory.getBrowser());
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        activity.startActivity(intent);
    }
}
