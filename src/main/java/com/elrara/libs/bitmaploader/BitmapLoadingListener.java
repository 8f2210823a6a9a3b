/*
 * Implements all four ImageLoadingListener callbacks as no-ops, so a subclass that leaves one
 * alone, such as the cancel callback, simply ignores that event.
 */
package com.elrara.libs.bitmaploader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Does nothing by default; subclass and override the callbacks you need (usually
 * onLoadingComplete and onLoadingFailed).
 */
public class BitmapLoadingListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
