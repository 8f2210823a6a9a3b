/*
 * Resolves the image cache directories. The main one is a named subdirectory, preferring external
 * storage. The reserve one is the app's standard cache directory with external storage not
 * preferred.
 */
package com.elrara.libs.bitmaploader.util;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageCacheUtil {
    
    public static File getImageCacheDir(Context context) {
        // For example, a package com.x gives the relative path data/com.x/bitmap.
        return StorageUtils.getOwnCacheDirectory(context, "data/"+context.getPackageName()+"/bitmap", true);
    }
    
    public static File getReserveImageCacheDir(Context context) {
        return StorageUtils.getCacheDirectory(context, false);
    }
}
