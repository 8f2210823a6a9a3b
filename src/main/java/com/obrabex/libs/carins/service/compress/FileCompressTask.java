/*
 * Compresses a list of photos with BitmapUtils on a new thread. It collects the output files in
 * input order, then calls back on the activity's UI thread. Any exception drops all results, so
 * the callback gets either every file or the failure.
 */
package com.obrabex.libs.carins.service.compress;

import android.app.Activity;

import com.obrabex.libs.carins.common.utils.BitmapUtils;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;

/**
 * Compresses photos for upload on a thread of its own (BitmapUtils.compressImage: JPEG, the
 * shorter side halved until it is at most MAX_SIDE pixels).
 */
public class FileCompressTask {

    /**
     * Passed to BitmapUtils.compressImage as its size limit.
     */
    static final int MAX_SIDE = 1280;

    private final ArrayList<File> files;
    private final FileCompressCallback callback;

    public FileCompressTask(ArrayList<File> files, FileCompressCallback callback) {
        this.files = files;
        this.callback = callback;
    }

    public void start() {
        // The activity is read on the calling thread and used both for compressing and for getting
        // back to the UI thread.
        final Activity activity = callback.getActivity();
        new Thread() {
            @Override
            public void run() {
                final ArrayList<File> compressed = new ArrayList<File>();
                try {
                    for (File file : files) {
                        // BitmapUtils returns the output path, which is wrapped as a File in the
                        // same position as its source.
                        compressed.add(new File(BitmapUtils.compressImage(activity, file.getPath(), MAX_SIDE)));
                    }
                } catch (Exception e) {
                    SwitchLogger.e(e);
                    // One failure drops the files already done, so onCompressed never sees a
                    // partial list.
                    compressed.clear();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty input list also ends here and is reported as a failure.
                        if (compressed.isEmpty()) {
                            callback.onCompressFailed();
                        } else {
                            callback.onCompressed(compressed);
                        }
                    }
                });
            }
        }.start();
    }
}
