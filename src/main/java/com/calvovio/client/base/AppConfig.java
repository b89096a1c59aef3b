/*
 * Holds the application context in a process-wide singleton and answers app-wide questions from
 * it: connectivity, the storage directory, the distribution channel, a device id and a crash-log
 * summary. init must run before any getter. Only isNetworkAvailable and getEnvironmentInfo check
 * for a null context; the other getters use it directly. The channel and the device id fall back
 * to defaults when the system supplies nothing, and getEnvironmentInfo reuses getChannel for its
 * last line.
 */
package com.calvovio.client.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * 应用配置：网络状态、目录、渠道、设备号。init is called once from MyApp.onCreate.
 */
public final class AppConfig {

	private static final String TAG = AppConfig.class.getSimpleName();
	private static final String DEFAULT_CHANNEL = "shopmall";
	private static final String PREFS_NAME = "app_config";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final AppConfig instance = new AppConfig();

	private Context mContext;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Keeping the application context avoids holding an activity alive; the given context is
		// kept only when it has no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * False before init.
	 */
	public boolean isNetworkAvailable() {
		if (mContext == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network, and that counts as
		// unavailable, just as a network that is not yet connected does.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The app's external files dir, or its internal one without external storage; created here.
	 */
	public String getBaseDir() {
		// getExternalFilesDir returns null when shared storage isn't mounted, which is why the
		// internal directory is the fallback.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Returns the same directory as getBaseDir, including creating it.
	 */
	public String getStoragePath() {
		return getBaseDir();
	}

	/**
	 * The UMENG_CHANNEL meta-data of the manifest.
	 */
	public String getChannel() {
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			// An absent or empty value falls through to DEFAULT_CHANNEL, the same as a failed
			// package lookup.
			if (info.metaData != null && !TextUtils.isEmpty(info.metaData.getString("UMENG_CHANNEL"))) {
				return info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.error(TAG, "getChannel()", e);
		}
		return DEFAULT_CHANNEL;
	}

	/**
	 * ANDROID_ID, or else a random id kept in the preferences.
	 */
	public String getDeviceId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		id = sp.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			// Removing the dashes leaves a 32-character hex string.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is on disk before it is returned; later calls
			// read it back instead of generating a new one.
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	public String getAppPackageName() {
		return mContext.getPackageName();
	}

	/**
	 * Device and app facts for the crash log, one "key = value" a line.
	 */
	public Object getEnvironmentInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("model = ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append("\n");
		sb.append("sdk = ").append(Build.VERSION.SDK_INT).append(" (").append(Build.VERSION.RELEASE).append(")\n");
		if (mContext != null) {
			sb.append("package = ").append(mContext.getPackageName()).append("\n");
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				sb.append("versionName = ").append(pi.versionName).append("\n");
				sb.append("versionCode = ").append(pi.versionCode).append("\n");
			} catch (PackageManager.NameNotFoundException e) {
				DebugLog.error(TAG, "getEnvironmentInfo()", e);
			}
			// The channel line is last and has no trailing newline.
			sb.append("channel = ").append(getChannel());
		}
		// The StringBuilder itself is returned, so callers get the text through toString.
		return sb;
	}
}
