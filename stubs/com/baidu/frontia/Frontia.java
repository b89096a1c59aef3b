// Stand-in for the Frontia cloud SDK's entry point: init and the social-share object.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

	private static Context sContext;
	private static String sApiKey;
	private static FrontiaSocialShare sSocialShare;

	/** True when a context and a non-empty api key were given. */
	public static boolean init(Context context, String apiKey) {
		sContext = context;
		sApiKey = apiKey;
		return context != null && apiKey != null && apiKey.length() > 0;
	}

	public static synchronized FrontiaSocialShare getSocialShare() {
		if (sSocialShare == null) {
			sSocialShare = new FrontiaSocialShare();
		}
		return sSocialShare;
	}
}
