/*
 * Shrinks an image file into a new JPEG in app storage and returns the new path. It checks the
 * path and free space, reads only the image bounds, picks a power-of-two sample size from the
 * shorter side, then decodes with that size and writes the result through ImageFileUtils.
 */
package com.obrabex.libs.carins.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.TextUtils;

import java.io.File;

public class BitmapUtils {

    private static final String logTag = BitmapUtils.class.getSimpleName();

    /**
     * 压缩图片并返回压缩后的文件路径
     * @throws NoSuchFieldException 路径为空或文件不存在
     */
    public static String compressImage(Activity context, String path, int size) throws NoSuchFieldException {
        if(TextUtils.isEmpty(path)) {
            throw new NoSuchFieldException();
        }

        File fromFile = new File(path);
        if(!fromFile.exists()) {
            throw new NoSuchFieldException();
        }

        // 判断存储空间
        long freeSpace = DisplayUtils.getAvailableStorage();
        long fromFileSize = fromFile.length();
        // LessStorageException is unchecked, so callers are not forced to catch it as they must
        // the NoSuchFieldException cases.
        if (fromFileSize >= freeSpace) {
            throw new LessStorageException();
        }

        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int height = opts.outHeight;
        int width = opts.outWidth;
        int value = width <= height ? width : height;

        Options newOpts;
        int sampleSize;
        // The Options object used for the bounds-only read is reused for the real decode after
        // inJustDecodeBounds is switched back off.
        newOpts = opts;
        sampleSize = 1;
        // Halves the shorter side until it is at most size. Example: a 3000x2000 image with size
        // 500 gives 2000, then 1000, then 500, so sampleSize is 4 and the decode is 750x500.
        while(value > size) {
            value = value / 2;
            sampleSize *= 2;
        }
        newOpts.inSampleSize = sampleSize;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        newOpts.inInputShareable = true;
        newOpts.inPurgeable = true;
        newOpts.inJustDecodeBounds = false;

        File savePathFile = FileUtils.getStorageDir(context, "data/" + context.getPackageName() + "/img/compress", true);
        String newName = System.currentTimeMillis() + ".jpg";
        String savePath = savePathFile.getAbsolutePath() + "/" + newName;
        ImageFileUtils.saveBitmap(BitmapFactory.decodeFile(path, newOpts), savePath);
        return savePath;
    }

    public static class LessStorageException extends RuntimeException {
    }

}
