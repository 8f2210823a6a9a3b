/*
 * Downloads a file through the system DownloadManager and opens it as an APK for installation. If
 * the download cannot be queued, it opens the URL in a browser instead. load enqueues the request
 * and stores "download_id_<id>" = true in the PreferenceUtil preferences. FileDownloadReceiver
 * later recognizes the completion by that key, removes it and calls openApkFile with the file's
 * path.
 */
package com.elrara.libs.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

/**
 * apk下载组件
 */
public class FileLoader{
	
	/**
	 * The title also serves as the file name. A destination under external storage is set only
	 * when that storage is mounted; otherwise DownloadManager picks its default location. Any
	 * Throwable, for example a missing download service, falls back to openUrl.
	 */
	public static void load(Context context, String url, String fileName, String desc){
		try {
			
			DownloadManager downManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			request.setVisibleInDownloadsUi(true);
			request.setTitle(fileName);
			request.setDescription(desc);
			
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
			    Log.i(FileLoader.class.getSimpleName(), "sd card exists!");
			    request.setDestinationUri(getExternalUri(fileName));  
			}else{
			    Log.i(FileLoader.class.getSimpleName(), "sd card does not exist!");
			}  
			
			// The id exists only after enqueue, so the key can be written only now; commit writes
			// it synchronously.
			long id = downManager.enqueue(request);
			SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
			editor.putBoolean("download_id_" + id, true);
			editor.commit();
			
			Log.i(FileLoader.class.getSimpleName(), "FileDownLoader.load():   id=" + id);
			
		} catch (Throwable e) {
			SwitchLogger.e("FileLoader", "调用系统下载组件失败，使用浏览器下载...");
			SwitchLogger.e("FileLoader", "FileDownloader.load() : e = " + e.toString());
			e.printStackTrace();
			
			openUrl(context, url);
		}
	}
	
	/**
	 * Appends ".apk" when absent, so "car" becomes "car.apk". getName keeps only the last path
	 * segment, so "a/b.apk" becomes "b.apk", placed in a "gmq_download" folder that is created if
	 * needed.
	 */
	private static Uri getExternalUri(String fileName){
		if(!fileName.endsWith(".apk")){
			fileName = fileName + ".apk";
		}
		
		File sdcardDir = Environment.getExternalStorageDirectory();
		
		File storeDir = new File(sdcardDir.getPath() + File.separator + "gmq_download");
		if(!storeDir.exists()){
			storeDir.mkdirs();
		}
		File apkFile = new File(storeDir.getPath() + File.separator + new File(fileName).getName());
		Log.i(FileLoader.class.getSimpleName(), "file.getPath()=" + apkFile.getPath());
		
		return Uri.fromFile(apkFile);
	}
	
	/**
	 * Does nothing for a null context or a null, empty or non-".apk" path.
	 */
	public static void openApkFile(Context context, String apkFilePath){
		if(context == null || apkFilePath == null || "".equals(apkFilePath) || !apkFilePath.endsWith(".apk")){
			return;
		}
		
		if(!apkFilePath.startsWith("file://")){
			apkFilePath = "file://" + apkFilePath;
		}
		
		Log.i(FileLoader.class.getSimpleName(), "openApkFile():path=" + apkFilePath);
        try {
        	Intent intent = new Intent();
            // NEW_TASK is needed because the context may be a receiver's context rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(apkFilePath),  
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
		} catch (Exception e) {
			Log.w(FileLoader.class.getSimpleName(), "open apk failed,e=" + e);
			e.printStackTrace();
		}
	}
	

	public static void openUrl(Context context, String url) {
		if (url.startsWith("http://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}
}
