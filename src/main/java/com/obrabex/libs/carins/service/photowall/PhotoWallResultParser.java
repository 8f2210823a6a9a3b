/*
 * Starts the system image picker and turns its result into local file paths. openPhotoWall stores
 * the request code and the application context in static fields; parseResult accepts only a result
 * with that code and collects the picked Uris, and toPath turns each into a path, copying content
 * into the cache. openPhotoWall must run first, since toPath needs the stored context.
 */
package com.obrabex.libs.carins.service.photowall;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo wall is Android's own picker (ACTION_GET_CONTENT for images). The picked photos come
 * back as file paths: a file Uri as its path, a content Uri copied into the app's cache first.
 */
public class PhotoWallResultParser {

    /**
     * -1 means no picker is pending; static fields start over in a new process, so a result that
     * arrives after the process was recreated is not accepted.
     */
    private static int requestCode = -1;
    private static Context context;

    public static void openPhotoWall(Activity activity, int reqCode) {
        requestCode = reqCode;
        context = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Lets the picker return several images at once; these arrive as ClipData rather than
        // through getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void start(Activity activity, int reqCode) {
        openPhotoWall(activity, reqCode);
    }

    public static List<String> parse(int reqCode, int resultCode, Intent data) {
        return parseResult(reqCode, resultCode, data);
    }

    /**
     * The paths of the photos picked, or null when this result is not the picker's or nothing was
     * picked.
     */
    public static ArrayList<String> parseResult(int reqCode, int resultCode, Intent data) {
        if (reqCode != requestCode || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        // Cleared at once, so the same result handed in twice yields paths only the first time.
        requestCode = -1;
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Uris that cannot be turned into a path are left out, so the list can be shorter than the
        // pick, or empty, but it is not null.
        ArrayList<String> paths = new ArrayList<String>();
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String toPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            File dir = new File(context.getCacheDir(), "photowall");
            dir.mkdirs();
            // Each copy gets a fresh name, e.g. a Uri whose last segment is "42", copied at
            // millisecond 12345, becomes "12345_42" in cache/photowall.
            File file = new File(dir, System.currentTimeMillis() + "_" + uri.getLastPathSegment());
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            SwitchLogger.e(e);
            return null;
        }
    }
}
