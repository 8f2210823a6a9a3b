/*
 * Shows and fetches the module's pictures: display hands a URL and an ImageView to BitmapLoader
 * under a display type, while load fetches a bitmap with no view and reports it to a listener.
 */
package com.obrabex.libs.carins.service.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.elrara.libs.bitmaploader.BitmapLoader;
import com.elrara.libs.bitmaploader.BitmapLoadingListener;
import com.elrara.libs.bitmaploader.DisplayImageCfg;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * The module's images, through the app's BitmapLoader and its display types (e.g. "type_rect").
 */
public class ImageLoader {

    /**
     * Passes null for the listener argument, so this caller is not told how the load ends.
     */
    public static void display(String url, ImageView imageView, String type) {
        BitmapLoader.execute(url, imageView, type, null);
    }

    /**
     * Loads the image without a view and hands it to the listener; an empty url loads nothing.
     */
    public static void load(String url, String type, BitmapLoadingListener listener) {
        // An empty or null url returns here, and the listener hears nothing either.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Calls the universal image loader directly, with the options DisplayImageCfg keeps
            // for the type; an exception is logged here and not passed on.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url,
                    DisplayImageCfg.getInstance().getDisplayImageOptions(type), listener);
        } catch (Exception e) {
            SwitchLogger.e(e);
        }
    }
}
