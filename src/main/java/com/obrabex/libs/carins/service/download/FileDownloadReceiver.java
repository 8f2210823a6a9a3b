/*
 * Reacts to DownloadManager broadcasts. On a completed download it checks a preference flag stored
 * under "download_id_<id>", looks up the downloaded file's path through a DownloadManager query,
 * removes the flag and passes the path to FileLoader.openApkFile. Notification-click broadcasts
 * are received but do nothing.
 */
package com.obrabex.libs.carins.service.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.elrara.libs.download.FileLoader;
import com.elrara.libs.download.PreferenceUtil;
import com.obrabex.libs.carins.common.utils.LogUtils;

/**
 * This handles DownloadManager broadcasts and installs only downloads flagged in PreferenceUtil's prefs
 * under "download_id_<id>".
 */
public class FileDownloadReceiver extends BroadcastReceiver {
    /**
     * A null context or a negative id gives false without touching the preferences; an id that was
     * never stored reads as the default false.
     */
    private boolean isDownloadTracked(Context context, long downloadId) {
        if (null != context && 0 <= downloadId) {
            SharedPreferences pref = PreferenceUtil.getPreference(context);
            return pref.getBoolean("download_id_" + downloadId, false);
        } else {
            return false;
        }
    }

    private void handleDownloadComplete(Context context, Intent intent) {
        // When the extra is absent the id is 0, which still passes the tracking check and is
        // looked up like any other id.
        long downloadId = intent.getLongExtra("extra_download_id", 0);
        if (isDownloadTracked(context, downloadId)) {
            DownloadManager dmManager = (DownloadManager)context.getSystemService("download");
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = dmManager.query(query);
            // The query filters on a single id, so the first row is the download in question.
            cursor.moveToNext();
            String filePath = "";
            // The path is tried in order: local_filename; if reading it throws, local_uri, and
            // when that does not end in ".apk", file_path; if the fallbacks throw too, the path
            // stays the empty string.
            try {
                filePath = cursor.getString(cursor.getColumnIndex("local_filename"));
            } catch (Exception e) {
                Log.w(FileLoader.class.getSimpleName(), e.toString());
                try {
                    filePath = cursor.getString(cursor.getColumnIndex("local_uri"));
                    if (!filePath.endsWith(".apk")) {
                        filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    filePath = "";
                }
            }
            cursor.close();
            // The flag is removed before the file is opened, so a second completion broadcast for
            // the same id fails the tracking check; commit writes it synchronously.
            SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
            editor.remove("download_id_" + downloadId);
            editor.commit();

            FileLoader.openApkFile(context, filePath);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug("FileDownloadReceiver", "FileDownloadReceiver.........");
        if (null == context || null == intent) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            handleDownloadComplete(context, intent);
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
        }
    }
}
