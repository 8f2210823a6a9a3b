/*
 * Reads the screen density and the free storage in bytes from the platform.
 */
package com.obrabex.libs.carins.common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class DisplayUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Free bytes on the external storage when it is mounted, else on the data partition.
     */
    public static long getAvailableStorage() {
        // The mount state is checked on every call, so an unmounted card makes the count fall back
        // to the data partition.
        String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getPath()
                : Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        // Counts the bytes available to apps, which is not the same as all free blocks.
        return stat.getAvailableBytes();
    }
}
