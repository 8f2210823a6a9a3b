/*
 * A fade-in displayer that sets the loaded bitmap on the view as is, with no reshaping. Timing and
 * source flags go unchanged to the base class.
 */
package com.elrara.libs.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInBitmapDisplayer extends BaseFadeInBitmapDisplayer {

    public FadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk,
            boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
    }
    
    @Override
    protected void setImageBitmap(ImageAware imageAware, Bitmap bitmap) {
        imageAware.setImageBitmap(bitmap);
    }

}
