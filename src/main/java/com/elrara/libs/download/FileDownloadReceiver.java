/*
 * Handles download-manager broadcasts. When a download finishes, it checks that FileLoader.load
 * recorded the id in the shared download preferences, reads the downloaded file's path from the
 * system download table, forgets the id and passes the path to FileLoader.openApkFile for
 * installation. A click on the notification of a running download is received but does nothing.
 */
package com.elrara.libs.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.obrabex.libs.common.util.SwitchLogger;

public class FileDownloadReceiver  extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SwitchLogger.d("FileDownloadReceiver", "FileDownloadReceiver.........");
		
		if(context == null || intent == null){
			return;
		}
		
		String action = intent.getAction();
		if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
			loadComplete(context, intent);
		}else if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
			//下载中 在通知栏点击
		}
	}
	
	/**
	 * 下载完成，执行安装
	 */
	private void loadComplete(Context context, Intent intent){
		// A missing extra yields 0, which then passes only if a "download_id_0" key was stored.
		long localId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0); 
		// Completions of downloads this code did not start are ignored, because only
		// FileLoader.load writes these keys.
		if(isIdMatch(context, localId)){
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(localId);
			DownloadManager downManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = downManager.query(query);
			int fileUriIdx = -1;
			cursor.moveToNext();
			String apkFileLocation = "";
			try {
				// The local-filename column is tried first; if reading it throws, the local URI is
				// used instead, and if that does not end in ".apk", a "file_path" column is used.
				// Any further failure leaves the path empty, and openApkFile ignores an empty
				// path.
				fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
				apkFileLocation = cursor.getString(fileUriIdx);
			} catch (Exception e) {
				Log.w(FileLoader.class.getSimpleName(), e.toString());
				try {
					fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					apkFileLocation = cursor.getString(fileUriIdx);
					if (!apkFileLocation.endsWith(".apk")) {
						fileUriIdx = cursor.getColumnIndex("file_path");
						apkFileLocation = cursor.getString(fileUriIdx);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					apkFileLocation = "";
				}
			}
			cursor.close();
			
			SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
			// Dropping the key means a repeated completion broadcast for the same id no longer
			// matches, so the installer opens at most once per download.
			editor.remove("download_id_" + localId);
			editor.commit();
			
			FileLoader.openApkFile(context, apkFileLocation);
		}	
	}
	
	/**
	 * Returns false for a null context or a negative id; otherwise true only when the id's key
	 * holds true.
	 */
	private boolean isIdMatch(Context context, long idIn){
		if(context == null || idIn < 0){
			return false;
		}else{
			return PreferenceUtil.getPreference(context).getBoolean("download_id_" + idIn, false);
		}
	}

}
