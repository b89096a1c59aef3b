/*
 * Logs each animation callback under the tag CustomAlertDialog and calls hiddenDialog() on the
 * held dialog only from onAnimationEnd, so that call waits until the animation it listens to has
 * finished; start and repeat only log.
 */
package com.calvovio.client.myview;

import android.view.animation.Animation;

import com.calvovio.client.base.DebugLog;

/**
 * 弹出对话框的动画监听
 */
class DialogAnimationListener implements Animation.AnimationListener {
	/**
	 * 持有对话框的一个引用，注意生命周期
	 */
	final CustomAlertDialog dialog;

	DialogAnimationListener(CustomAlertDialog customAlertDialog) {
		this.dialog = customAlertDialog;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		DebugLog.debug("CustomAlertDialog", "onAnimationEnd()");
		dialog.hiddenDialog();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		DebugLog.debug("CustomAlertDialog", "onAnimationRepeat()");
	}

	@Override
	public void onAnimationStart(Animation animation) {
		DebugLog.debug("CustomAlertDialog", "onAnimationStart()");
	}
}
