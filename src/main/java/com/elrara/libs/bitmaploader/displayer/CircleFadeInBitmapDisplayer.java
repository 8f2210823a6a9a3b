/*
 * A fade-in displayer that shows each loaded bitmap wrapped in a CircleDrawable. Fade duration and
 * which sources animate pass unchanged to BaseFadeInBitmapDisplayer.
 */
package com.elrara.libs.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircleFadeInBitmapDisplayer extends BaseFadeInBitmapDisplayer {
    
    public CircleFadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk,
            boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
    }

    @Override
    protected void setImageBitmap(ImageAware imageAware, Bitmap bitmap) {
        // Sets a drawable, not the bitmap, so the circle shape applies.
        imageAware.setImageDrawable(new CircleDrawable(bitmap));
    }

}
