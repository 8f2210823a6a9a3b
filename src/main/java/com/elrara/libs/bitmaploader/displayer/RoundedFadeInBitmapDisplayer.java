/*
 * A fade-in displayer that draws each loaded bitmap through Universal Image Loader's
 * RoundedDrawable. The corner radius and margin are fixed at construction. Timing and per-source
 * animation flags go to BaseFadeInBitmapDisplayer.
 */
package com.elrara.libs.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class RoundedFadeInBitmapDisplayer extends BaseFadeInBitmapDisplayer {
    
    /**
     * In pixels; every bitmap shown by this instance uses it.
     */
    private final int cornerRadius;
    /**
     * Pixels of inset passed to RoundedDrawable.
     */
    private final int margin;

    /**
     * @param durationMillis show fade-in animation during <i>durationMillis</i> ms
     */
    public RoundedFadeInBitmapDisplayer(int cornerRadiusPixels, int durationMillis, boolean animateFromNetwork, boolean animateFromDisk,
            boolean animateFromMemory) {
        // The shorter form uses a margin of 0, as DisplayImageCfg does for both its 8 and 16 px
        // sets.
        this(cornerRadiusPixels, 0, durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
    }

    /**
     * @param durationMillis show fade-in animation during <i>durationMillis</i> ms
     */
    public RoundedFadeInBitmapDisplayer(int cornerRadiusPixels, int marginPixels, int durationMillis, boolean animateFromNetwork, boolean animateFromDisk,
            boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
        cornerRadius = cornerRadiusPixels;
        margin = marginPixels;
    }

    @Override
    protected void setImageBitmap(ImageAware imageAware, Bitmap bitmap) {
        // A new drawable per bitmap, so no rounding state is shared between views.
        imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, cornerRadius, margin));
    }

}
