/*
 * A thin entry point that hands a download's address, name and description to FileLoader.
 */
package com.obrabex.libs.carins.service.download;

import android.content.Context;

import com.elrara.libs.download.FileLoader;

/**
 * The module's app downloads, through the app's FileLoader (system download, installed by the
 * DOWNLOAD_COMPLETE receiver).
 */
public class AppDownloader {

    public static void download(Context context, String url, String name, String desc) {
        // FileLoader does the work.
        FileLoader.load(context, url, name, desc);
    }
}
