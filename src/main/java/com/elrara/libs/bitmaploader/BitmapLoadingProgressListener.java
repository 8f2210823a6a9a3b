/*
 * Progress listener that ignores every update, for callers of BitmapLoader.execute that need no
 * progress.
 */
package com.elrara.libs.bitmaploader;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class BitmapLoadingProgressListener implements ImageLoadingProgressListener {

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
         
    }

}
