package com.calvovio.client.myview;

import android.os.Handler;
import android.os.Message;

class LoadDoneHandler extends Handler {
	final PullToRefreshLayout layout;

	LoadDoneHandler(PullToRefreshLayout layout) {
		this.layout = layout;
	}

	/**
	 * Switches to STATE_DONE first, then restarts the layout's timer.
	 */
	@Override
	public void handleMessage(Message msg) {
		layout.changeState(PullToRefreshLayout.STATE_DONE);
		layout.startTimer();
	}
}
