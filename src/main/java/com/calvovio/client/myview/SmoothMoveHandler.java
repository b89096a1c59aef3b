/*
 * Each message runs one frame of a PullToRefreshLayout's spring-back. It works out a speed from
 * the current pull distance, moves pullDownY or pullUpY one step toward zero, clamps at zero, and
 * asks for a new layout, all through the layout's own fields.
 */
package com.calvovio.client.myview;

import android.os.Handler;
import android.os.Message;

class SmoothMoveHandler extends Handler {
	final PullToRefreshLayout layout;
	SmoothMoveHandler(PullToRefreshLayout layout){
		this.layout = layout;
	}

	/**
	 * The speed is 8 plus 5 times tan(pi/2 times distance over height). At distance 0 it is 8, at
	 * half the height tan(pi/4)=1 gives 13, and it grows without bound as the distance nears the
	 * full height.
	 */
	@Override
	public void handleMessage(Message msg) {
		// 回弹速度随下拉距离增大而增大
		layout.springBackSpeed = (float) (8 + 5 * Math
				.tan(Math.PI / 2
						/ layout.getMeasuredHeight()
						* (layout.pullDownY + Math.abs(layout.pullUpY))));
		// Unless the user moved it, a refreshing or loading view stops at its trigger distance
		// instead of springing all the way back.
		if (!layout.moved) {
			if (layout.state == PullToRefreshLayout.STATE_REFRESHING
					&& layout.pullDownY <= layout.refreshDistance) {
				layout.pullDownY = layout.refreshDistance;
				layout.refreshTimer.onAnimationEnd();
			} else if (layout.state == PullToRefreshLayout.STATE_LOADING
					&& -layout.pullUpY <= layout.loadDistance) {
				layout.pullUpY = -layout.loadDistance;
				layout.refreshTimer.onAnimationEnd();
			}
		}
		// Pull-down is checked first, so only one of the two offsets moves per message.
		if (layout.pullDownY > 0)
			layout.pullDownY -= layout.springBackSpeed;
		else if (layout.pullUpY < 0)
			layout.pullUpY += layout.springBackSpeed;
		// Stepping past zero ends the spring-back: the offset is clamped, the icon's animation is
		// cleared, and the state goes back to STATE_PULL unless a refresh or load is still
		// running.
		if (layout.pullDownY < 0) {
			// 已完成回弹
			layout.pullDownY = 0;
			if (layout.pullIcon != null)
				layout.pullIcon.clearAnimation();
			if (layout.state != PullToRefreshLayout.STATE_REFRESHING
					&& layout.state != PullToRefreshLayout.STATE_LOADING)
				layout.changeState(PullToRefreshLayout.STATE_PULL);
			layout.refreshTimer.onAnimationEnd();
		}
		// Same end handling for the upward offset, which is negative and rises toward zero.
		if (layout.pullUpY > 0) {
			// 已完成回弹
			layout.pullUpY = 0;
			if (layout.pullUpIcon != null)
				layout.pullUpIcon.clearAnimation();
			if (layout.state != PullToRefreshLayout.STATE_REFRESHING
					&& layout.state != PullToRefreshLayout.STATE_LOADING)
				layout.changeState(PullToRefreshLayout.STATE_PULL);
			layout.refreshTimer.onAnimationEnd();
		}
		// 刷新布局,会自动调用onLayout
		layout.requestLayout();
	}
}
