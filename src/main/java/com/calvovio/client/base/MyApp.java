/*
 * Application entry point that stores itself as a static singleton on process start. It then
 * initializes configuration, the crash handler, Frontia, JPush and statistics, in that order.
 * instance must be set first because Frontia.init reads it through getInstance. AppConfig comes
 * before the crash handler because crash logging reads it.
 */
package com.calvovio.client.base;

import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.calvovio.client.common.AppUrls;
import com.calvovio.client.common.BaiduConfig;
import com.umeng.analytics.g;

public class MyApp extends FrontiaApplication {

	private static MyApp instance;
	private boolean enabled = true;
	private static final String TAG = MyApp.class.getSimpleName();

	public static MyApp getInstance() {
		return instance;
	}

	/**
	 * Passing false skips JPush setup entirely. With true, the registration ID read right after
	 * init is kept in AppUrls.jpushId.
	 */
	private void initPush(boolean isRelease) {
		if (isRelease) {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(getApplicationContext());
			DebugLog.verbose(TAG, "setDebugMode");
		
			AppUrls.jpushId = JPushInterface.getRegistrationID(this); 
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppConfig.getInstance().init(this);

		DebugLog.installCrashHandler(this);
		Frontia.init(MyApp.getInstance(), BaiduConfig.apiKey);
		initPush(true);
		initStatistics();
	}

	// 初始化umeng
	private void initStatistics() {
		g.e(true);
		g.d(false);

		g.d(this);
	}
}
