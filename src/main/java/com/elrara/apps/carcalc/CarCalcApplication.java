/*
 * Sets up process-wide services when the application starts, but only in the app's main process.
 * It registers the in-app browser activity for links, sets logging from the release config, starts
 * the push client with a device id, and configures the shared image loader. onCreate calls the
 * process check, which calls initImageLoader. The loader singleton is configured once, and any
 * later call returns early.
 */
package com.elrara.apps.carcalc;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.elrara.apps.carcalc.config.ReleaseConfig;
import com.elrara.libs.bitmaploader.DisplayImageCfg;
import com.elrara.libs.bitmaploader.util.ImageCacheUtil;
import com.elrara.libs.h5.LinkFactory;
import com.elrara.libs.push.PushClient;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CarCalcApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs in every process of the application, so the setup is gated on the current
		// process name.
		initGloblaInstanceIfInMainProcess();
	}
	
	public void initGloblaInstanceIfInMainProcess() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (int i = 0; i < list.size(); i++) {
			ActivityManager.RunningAppProcessInfo info = list.get(i);
			// Only the entry for this pid that carries the package name (the default main process)
			// triggers setup; other processes of the app skip it all.
			if (info.pid == android.os.Process.myPid() && info.processName.equals("com.elrara.apps.carcalc")) {
				LinkFactory.setBrowser(BrowserActivity.class);
				SwitchLogger.setPrintLog(ReleaseConfig.LOG_OPEN);
				PushClient.start(getApplicationContext(), IdUtil.getDeviceUniqueId(this));
				initImageLoader(getApplicationContext());
			}
		}
	}
	
	private static void initImageLoader(Context context) {
		// The ImageLoader singleton can be initialized only once, so a repeat call keeps the
		// existing configuration.
		if(ImageLoader.getInstance().isInited()) {
			return;
		}
		DiskCache diskCache;
		DisplayImageOptions  options;
		long maxMemory = Runtime.getRuntime().maxMemory();
		
		// memory cache uses 13% of the max heap
		int memoryCacheSize = (int)(maxMemory * 0.13f);
		// Example: with a 64 MB heap limit (67,108,864 bytes), the LRU memory cache gets about 8.7
		// MB.
		LruMemoryCache memoryCache = new LruMemoryCache(memoryCacheSize);
		
		File cacheDir = ImageCacheUtil.getImageCacheDir(context.getApplicationContext());
		File reserveCacheDir = ImageCacheUtil.getReserveImageCacheDir(context.getApplicationContext());
		try {
			// The disk cache is capped at 200 MB and 3000 files, with file names made from the URI
			// hash code, alongside a reserve directory.
			diskCache = new LruDiskCache(cacheDir, reserveCacheDir, new HashCodeFileNameGenerator(), 200L * 1024L * 1024L, 3000);
		}  catch(IOException e) {
			e.printStackTrace();
			// If the size-limited LRU cache cannot be created, this falls back to a disk cache
			// with no size or file-count limit over the same directories.
			diskCache = new UnlimitedDiskCache(cacheDir, reserveCacheDir, new HashCodeFileNameGenerator());
		}
		
		// Connect and read timeouts are 10 seconds each.
		BaseImageDownloader imageDownloader = new BaseImageDownloader(context.getApplicationContext(), 10 * 1000, 10 * 1000);
		options = DisplayImageCfg.getInstance().getDisplayImageOptions("type_rect");

		// Four download threads run below normal priority and take tasks in first-in, first-out
		// order. Images without their own options use the type_rect defaults.
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
		        .threadPoolSize(4)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .memoryCache(memoryCache)
		        .diskCache(diskCache)
		        .tasksProcessingOrder(QueueProcessingType.FIFO)
		        .imageDownloader(imageDownloader)
		        .defaultDisplayImageOptions(options);
		
		// Verbose loader logs are written only when the release config turns logging on, the same
		// switch given to SwitchLogger.
		if(ReleaseConfig.LOG_OPEN) {
			configBuilder.writeDebugLogs();
		}
		
		ImageLoaderConfiguration config = configBuilder.build();
		
		ImageLoader.getInstance().init(config);
	}
}
