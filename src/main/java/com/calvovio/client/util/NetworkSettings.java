/*
 * Opens the system wireless settings screen from any kind of context.
 */
package com.calvovio.client.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class NetworkSettings {

	private NetworkSettings() {
	}

	/**
	 * 打开系统的网络设置。NEW_TASK lets an application context start it too.
	 */
	public static void openNetworkSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This throws ActivityNotFoundException if no activity on the device handles the action.
		context.startActivity(intent);
	}
}
