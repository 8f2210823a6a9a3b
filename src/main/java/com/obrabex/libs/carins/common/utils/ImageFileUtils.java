/*
 * Writes a bitmap to a JPEG file, always frees the bitmap, and logs I/O errors through
 * SwitchLogger.
 */
package com.obrabex.libs.carins.common.utils;

import android.graphics.Bitmap;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {

    /**
     * Writes the bitmap as a JPEG (quality 80) and recycles it; false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress returns false when encoding fails, and that value is returned as the
            // result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            SwitchLogger.e(e);
            return false;
        } finally {
            // The bitmap is recycled in finally, on success and on failure alike, so callers must
            // not use it afterwards.
            bitmap.recycle();
            if (out != null) {
                try {
                    // A failed close is logged and not thrown.
                    out.close();
                } catch (IOException e) {
                    SwitchLogger.e(e);
                }
            }
        }
    }
}
