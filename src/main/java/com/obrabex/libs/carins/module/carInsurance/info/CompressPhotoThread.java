/*
 * Call start rather than run, so compression stays off the caller's thread. Both outcomes are
 * posted to the main looper, so the callback may touch views.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.carins.common.utils.BitmapUtils;

/**
 * Shrinks a photo (shorter side to 1024 px) off the main thread; the callback runs on it.
 */
public class CompressPhotoThread extends Thread {

    private final Activity activity;
    private final String path;
    private final ObrabexCallbackAdapter<String> callback;

    public CompressPhotoThread(Activity activity, String path, ObrabexCallbackAdapter<String> callback) {
        this.activity = activity;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Bound to the main looper, so whichever thread runs this, both outcomes reach the
        // callback on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // Any exception, not only an I/O one, becomes onFail with status 0 and an empty error
            // code. Success reports status 200 with the string BitmapUtils returns.
            final String compressed = BitmapUtils.compressImage(activity, path, 1024);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(200, compressed);
                }
            });
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(0, "", "图片读取失败");
                }
            });
        }
    }
}
