/*
 * A plain subclass of BaseFadeInBitmapDisplayer: it passes the four settings up unchanged and sets
 * the bitmap on the ImageAware directly, with no drawable around it. Only the fade comes from the
 * base class.
 */
package com.elrara.libs.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the bitmap as a plain rectangle (no corner rounding), with the base class's fade.
 */
public class RectFadeInBitmapDisplayer extends BaseFadeInBitmapDisplayer {

    public RectFadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk,
            boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
    }

    @Override
    protected void setImageBitmap(ImageAware imageAware, Bitmap bitmap) {
        imageAware.setImageBitmap(bitmap);
    }

}
