package com.calvovio.client.myview;

import android.os.Handler;
import android.os.Message;

class RefreshDoneHandler extends Handler {
	final PullToRefreshLayout layout;
	RefreshDoneHandler(PullToRefreshLayout layout){
		this.layout = layout;
	}

	/**
	 * Switches to state 5 first, then restarts the layout's timer.
	 */
	@Override
	public void handleMessage(Message msg) {
		layout.changeState(5);
		layout.startTimer();
	}
}
