/*
 * Two fade helpers. One runs an alpha animation on any view. The other, for ImageViews only,
 * replaces the content with a TransitionDrawable that moves from a light grey colour to the
 * bitmap.
 */
package com.elrara.libs.bitmaploader.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class FadeInBitmapUtil {

    /**
     * Each transition's start layer is a new drawable of this one's state, with bounds of its own.
     */
    private static final ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#fafafa"));
    
    public static void animate(View imageView, int durationMillis) {
        if (imageView != null) {
            // Starts at 30% opacity rather than fully transparent, so the view never blinks out.
            AlphaAnimation fadeImage = new AlphaAnimation(0.3f, 1);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new AccelerateDecelerateInterpolator());
            imageView.startAnimation(fadeImage);
        }
    }
    
    public static void animate(View imageView, int durationMillis, Bitmap bitmap) {
        // Views that are not ImageViews, including null, are left untouched.
        if (imageView instanceof ImageView) {
            Drawable drawable = new BitmapDrawable(bitmap);
            TransitionDrawable td =  new TransitionDrawable(new Drawable[]{colorDrawable.getConstantState().newDrawable(),drawable});  
            ((ImageView) imageView).setImageDrawable(td);  
            // Started after the drawable is set on the view, so the transition runs from the grey
            // layer to the bitmap over durationMillis.
            td.startTransition(durationMillis);
        }
    }
    
}
