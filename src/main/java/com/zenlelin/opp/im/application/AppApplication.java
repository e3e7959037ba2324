/*
 * Startup for the Android application. It initialises the share SDK and records a static instance.
 * It then loads the saved user number and profile into shared helpers, prepares file directories
 * and configures the global image loader. Inside initAppData, userno is read from preferences
 * before HttpServiceUtil.initData receives it.
 */
package com.zenlelin.opp.im.application;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.Preference;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.SdCardUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class AppApplication extends Application{
	private static AppApplication mInstance;
	private Preference preference;
	@Override
	public void onCreate() {
		super.onCreate();
		ShareSDK.initSDK(getApplicationContext());
		// Only the first instance is kept, and getInstance returns null until onCreate has run.
		if (mInstance == null) {
			mInstance = this;
		}
		initAppData();
		initImageLoader(getApplicationContext());
	}
	
	private void initAppData(){
		preference = Preference.instance(getApplicationContext());
		ContantsUtil.userno=preference.getString("userno");
		HttpServiceUtil.initData(ContantsUtil.userno);
		ChartManager.getInstance().initManager(getApplicationContext());
		// The user identity comes from the preference keys hid, avtar and nickname as they were
		// saved.
		ChartManager.getInstance().setUser(preference.getString("hid"), preference.getString("avtar"), preference.getString("nickname"));
		SdCardUtil.initFileDir(getApplicationContext());
	}
	
	private void initImageLoader(Context context) {
		// A lower thread priority keeps image work behind UI threads, and LIFO loads the most
		// recently requested images first. Disk cache file names are MD5 hashes, and debug logging
		// is on.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	public static AppApplication getInstance() {
		return mInstance;
	}
}
