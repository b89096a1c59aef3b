// Stand-in for the share SDK's entry point: init, platforms by name, the cookie setting.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static Context sContext;
	private static boolean removeCookie;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	/** One platform object per name; works before initSDK too. */
	public static synchronized Platform getPlatform(String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform();
			platforms.put(name, p);
		}
		return p;
	}

	public static void removeCookieOnAuthorize(boolean remove) {
		removeCookie = remove;
	}
}
