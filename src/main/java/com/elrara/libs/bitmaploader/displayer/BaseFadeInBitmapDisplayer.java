/*
 * A universal image loader BitmapDisplayer: display hands the bitmap to the subclass's
 * setImageBitmap, then uses the LoadedFrom source to decide whether to fade the wrapped view in.
 * The three flags are fixed at construction, so one displayer instance always treats a given
 * source the same way.
 */
package com.elrara.libs.bitmaploader.displayer;

import android.graphics.Bitmap;

import com.elrara.libs.bitmaploader.util.FadeInBitmapUtil;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Subclasses decide how the bitmap is set (plain, circle, rounded); this class then fades the view
 * in with FadeInBitmapUtil, but only for the sources whose flag is on.
 */
public abstract class BaseFadeInBitmapDisplayer implements BitmapDisplayer {

    private final int durationMillis;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisk;
    private final boolean animateFromMemory;

    /**
     * @param durationMillis show fade-in animation during <i>durationMillis</i> ms
     */
    public BaseFadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk,
            boolean animateFromMemory) {
        this.durationMillis = durationMillis;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisk = animateFromDisk;
        this.animateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The bitmap is set before any fade starts, so the animation runs over the new picture,
        // and a source whose flag is off shows it at once.
        setImageBitmap(imageAware, bitmap);

        // Each source checks only its own flag. With network and disk on and memory off, a
        // memory-cache hit appears instantly, while network and disk loads fade in over
        // durationMillis.
        boolean animate = (animateFromNetwork && loadedFrom == LoadedFrom.NETWORK)
                || (animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)
                || (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE);
        if (animate) {
            // A collected view gives null here, and FadeInBitmapUtil ignores null.
            FadeInBitmapUtil.animate(imageAware.getWrappedView(), durationMillis);
        }
    }

    protected abstract void setImageBitmap(ImageAware imageAware, Bitmap bitmap);

}
