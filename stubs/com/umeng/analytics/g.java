// Stand-in for the analytics agent's setup and session class (short names as the callers use
// them). Nothing is sent anywhere; calls are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class g {

	private static final String TAG = "AnalyticsStandin";
	private static boolean logOn;
	private static boolean flagE;

	/** Page start. */
	public static void a(String page) {
		log("page start " + page);
	}

	/** Page end. */
	public static void b(String page) {
		log("page end " + page);
	}

	/** Session pause; the context may be null. */
	public static void a(Context context) {
		log("pause " + context);
	}

	/** Session resume; the context may be null. */
	public static void b(Context context) {
		log("resume " + context);
	}

	/** Logging of these calls on or off. */
	public static void d(boolean on) {
		logOn = on;
	}

	/** A setting the stand-in only keeps. */
	public static void e(boolean on) {
		flagE = on;
	}

	/** Init. */
	public static void d(Context context) {
		log("init " + context + " " + flagE);
	}

	private static void log(String msg) {
		if (logOn) {
			Log.v(TAG, msg);
		}
	}
}
