package com.obrabex.libs.carins.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * relPath under the external storage when it is mounted, else under the app's files dir;
     * mkdirs creates the folders.
     */
    public static File getStorageDir(Context context, String relPath, boolean mkdirs) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File dir = new File(root, relPath);
        if (mkdirs && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
