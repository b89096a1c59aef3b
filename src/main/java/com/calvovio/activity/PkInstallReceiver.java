/*
 * Listens for package install and removal broadcasts and logs the package name. When the removed
 * package matches the app's configured package name, it launches that package's MainActivity as a
 * launcher entry.
 */
package com.calvovio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvovio.client.base.AppConfig;
import com.calvovio.client.base.DebugLog;

public class PkInstallReceiver extends BroadcastReceiver {

	private static final String TAG = PkInstallReceiver.class
			.getSimpleName();

	public PkInstallReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.verbose(TAG, "onReceive");
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form package:<name>, so dropping its first 8 characters
			// leaves the bare name; for example, package:com.a.b gives com.a.b.
			String packageName = intent.getDataString()
					.substring(8);
			DebugLog.verbose(TAG, "install" + packageName);
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString()
					.substring(8);
			DebugLog.verbose(TAG, "packageName:" + packageName);

			if (AppConfig.getInstance().getAppPackageName()
					.equals(packageName)) {
				Intent mIntent = new Intent();
				mIntent.setClassName(
						packageName,
						AppConfig.getInstance().getAppPackageName()
								+ ".MainActivity");
				mIntent.setAction(Intent.ACTION_MAIN);
				mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// A receiver's context has no activity task, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
			

		}
	}
}
