/*
 * Subclasses supply onSuccess, which receives the loaded bitmap. The image view given at
 * construction is touched only on failure, when it is set to GONE so no empty frame stays in the
 * layout.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elrara.libs.bitmaploader.BitmapLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Hands a loaded bitmap to onSuccess; when loading fails, the image view is hidden.
 */
public abstract class ImageViewAdapter extends BitmapLoadingListener {
    private final ImageView imageView;

    public ImageViewAdapter(ImageView imageView) {
        this.imageView = imageView;
    }

    public abstract void onSuccess(Bitmap bitmap);

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The uri and the target view are ignored; only the bitmap reaches onSuccess.
        onSuccess(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        imageView.setVisibility(View.GONE);
    }
}
