// Stand-in for the push client's public interface: setup, broadcast actions, extra keys, tags,
// the per-install registration id.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	// The manifest's receivers listen for exactly these actions.
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	/** Notification content (alert text). */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** Custom message text. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";

	private static final String TAG = "PushStandin";
	private static final String PREFS = "push_standin";
	private static final String KEY_TAGS = "tags";
	private static final String KEY_REG_ID = "registration_id";
	private static boolean debug;

	/** Debug mode: logs the calls below. */
	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/** Makes sure this install has its registration id. */
	public static void init(Context context) {
		log("init " + getRegistrationID(context));
	}

	/** The registration id, made once per install and kept in the preferences. */
	public static synchronized String getRegistrationID(Context context) {
		android.content.SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_REG_ID, null);
		// Here the id is a random UUID made on the device at the first call. The real push client
		// gets its registration id from its server, and it can be empty before registration
		// completes.
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_REG_ID, id).apply();
		}
		return id;
	}

	public static void onResume(Context context) {
		log("resume " + context);
	}

	public static void onPause(Context context) {
		log("pause " + context);
	}

	/** Keeps the tags for this install and answers at once with code 0. */
	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		// Tags are kept only in local preferences, and the callback runs at once on the calling
		// thread. The real client sends them to its server and reports the result later.
		Set<String> kept = tags == null ? new HashSet<String>() : new HashSet<String>(tags);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putStringSet(KEY_TAGS, kept).apply();
		if (callback != null) {
			callback.gotResult(0, null, kept);
		}
	}

	private static void log(String msg) {
		if (debug) {
			Log.v(TAG, msg);
		}
	}
}
