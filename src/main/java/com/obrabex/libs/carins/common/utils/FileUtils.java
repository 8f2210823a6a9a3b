/*
 * Picks a storage folder that depends on whether external storage is mounted, and reads a whole
 * file into one-line Base64 text for requests.
 */
package com.obrabex.libs.carins.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * relPath under the external storage when it is mounted, else under the app's files dir;
     * mkdirs creates the folders.
     */
    public static File getStorageDir(Context context, String relPath, boolean mkdirs) {
        // The root is chosen on every call, so the same relPath can resolve under different roots
        // as external storage comes and goes.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File dir = new File(root, relPath);
        if (mkdirs && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The whole file as Base64 without line breaks (a photo sent in a request field). */
    public static String toBase64(File file) throws IOException {
        // The buffer is sized from the file length before reading, so the file must not change
        // size while it is read.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            // read may return fewer bytes than asked, so the loop keeps filling from offset n
            // until the buffer is full. An empty file skips the loop and gives an empty string.
            for (int n = 0; n < bytes.length; ) {
                int read = in.read(bytes, n, bytes.length - n);
                // Reaching end of stream before the buffer is full means the file is shorter than
                // the length taken above.
                if (read < 0) {
                    throw new IOException("short read " + file);
                }
                n += read;
            }
        } finally {
            // Closed in finally, so the stream is also released when a short read throws.
            in.close();
        }
        // NO_WRAP keeps the output on one line, so it can go into a request field without
        // newlines.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
