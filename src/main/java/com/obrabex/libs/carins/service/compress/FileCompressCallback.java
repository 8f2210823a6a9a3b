package com.obrabex.libs.carins.service.compress;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

/**
 * The answer of a FileCompressTask, on the main thread of getActivity().
 */
public interface FileCompressCallback {

    /** The screen the files are compressed for; BitmapUtils keeps the results in its storage folder. */
    Activity getActivity();

    /** The compressed files, in the order the task was given. */
    void onCompressed(ArrayList<File> files);

    /** A file was missing or unreadable, or storage was short. */
    void onCompressFailed();
}
