// Stand-in for the analytics agent's page and session calls; passes them to g.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
		g.a(page);
	}

	public static void onPageEnd(String page) {
		g.b(page);
	}

	/** The context is the calling activity. */
	public static void onResume(Context context) {
		g.b(context);
	}

	public static void onPause(Context context) {
		g.a(context);
	}
}
