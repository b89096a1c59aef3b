/*
 * Remembers whether the app has run before, by flipping a stored flag in a private preferences
 * file the first time it is asked.
 */
package com.calvovio.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class FirstRunChecker {

	private static final String PREFS_NAME = "first_run";
	private static final String KEY_FIRST_RUN = "is_first_run";

	private FirstRunChecker() {
	}

	/**
	 * True on the first call only; the answer is remembered in the preferences.
	 */
	public static boolean isFirstRun(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!sp.getBoolean(KEY_FIRST_RUN, true)) {
			return false;
		}
		// commit writes synchronously, so the flag is already false on disk before true is
		// returned; any later caller, even in the same run, gets false.
		sp.edit().putBoolean(KEY_FIRST_RUN, false).commit();
		return true;
	}
}
