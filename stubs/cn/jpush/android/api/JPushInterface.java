// Stand-in for the push client's public interface: broadcast actions, extra keys, tags.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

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
	public static final String t = "cn.jpush.android.ALERT";
	/** Custom message text. */
	public static final String u = "cn.jpush.android.MESSAGE";
	/** Content type. */
	public static final String v = "cn.jpush.android.CONTENT_TYPE";

	static final String PREFS = "push_standin";
	private static final String KEY_TAGS = "tags";

	public static void onResume(Context context) {
		c.h(context);
	}

	public static void onPause(Context context) {
		c.i(context);
	}

	/** Keeps the tags for this install and answers at once with code 0. */
	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		Set<String> kept = tags == null ? new HashSet<String>() : new HashSet<String>(tags);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putStringSet(KEY_TAGS, kept).apply();
		if (callback != null) {
			callback.gotResult(0, null, kept);
		}
	}
}
