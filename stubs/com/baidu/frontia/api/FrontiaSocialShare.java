// Stand-in for the Frontia SDK's social share: holds the context and the per-media client ids
// and names.
package com.baidu.frontia.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FrontiaSocialShare {

	private Context mContext;
	private final Map<String, String> clientIds = new HashMap<String, String>();
	private final Map<String, String> clientNames = new HashMap<String, String>();

	public void setContext(Context context) {
		mContext = context;
	}

	public void setClientId(String mediaType, String clientId) {
		clientIds.put(mediaType, clientId);
	}

	public void setClientName(String mediaType, String clientName) {
		clientNames.put(mediaType, clientName);
	}
}
