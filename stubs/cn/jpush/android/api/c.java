// Stand-in for the push client's setup class (short names as the callers use them).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class c {

	private static final String TAG = "PushStandin";
	private static final String KEY_REG_ID = "registration_id";
	private static boolean debug;

	/** Debug mode: logs the calls below. */
	public static void a(boolean debugMode) {
		debug = debugMode;
	}

	/** Init: makes sure this install has its registration id. */
	public static void a(Context context) {
		log("init " + e(context));
	}

	/** The registration id, made once per install and kept in the preferences. */
	public static synchronized String e(Context context) {
		android.content.SharedPreferences sp = context.getSharedPreferences(
				JPushInterface.PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_REG_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_REG_ID, id).apply();
		}
		return id;
	}

	/** Resume. */
	public static void h(Context context) {
		log("resume " + context);
	}

	/** Pause. */
	public static void i(Context context) {
		log("pause " + context);
	}

	private static void log(String msg) {
		if (debug) {
			Log.v(TAG, msg);
		}
	}
}
