/*
 * Turns the two message codes a download posts into actions. Progress is only logged, completion
 * asks the owning UpdateManager to install the downloaded package, and unknown codes are ignored.
 */
package com.calvovio.client.util;

import android.os.Handler;
import android.os.Message;

import com.calvovio.client.base.DebugLog;

/**
 * Receives UpdateManager's download messages on the looper of the thread that created it.
 */
class DownloadHandler extends Handler {

	private static final String TAG = DownloadHandler.class.getSimpleName();
	private static final int PROGRESS = 1;
	private static final int DONE = 2;

	private final UpdateManager manager;

	DownloadHandler(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PROGRESS:
			// 没有进度条，只记日志
			DebugLog.verbose(TAG, "progress");
			break;
		case DONE:
			// This runs on the handler's own looper, so installApk is called on that thread rather
			// than on the thread that posted the message.
			manager.installApk();
			break;
		default:
			break;
		}
	}
}
