/*
 * Drives the custom views through the ViewsExample activity: pull-to-refresh with its head and
 * foot states, a slide menu scrolled by computeScroll, a StateView and CustomAlertDialog. setUp
 * finds the views by their position in the example's layout, so changing that layout's order
 * breaks it. Touches are sent straight to the refresh layout, and the main looper is advanced by
 * hand. Spring-back is posted from a timer thread, so waitFor mixes real sleeps with idles. The
 * example's refresh and load callbacks report a result after 1 s.
 */
package com.calvovio.client.myview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvovio.client.R;
import com.calvovio.example.ViewsExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

	private ViewsExample activity;
	private ViewGroup bar;
	private SlideMenuView slideMenu;
	private PullToRefreshLayout refresh;
	private StateView stateView;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(ViewsExample.class).setup().get();
		idle();
		// The content root holds the bar, the slide menu and the StateView in that order. The
		// refresh layout sits two levels down inside the menu's first child.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		bar = (ViewGroup) root.getChildAt(0);
		slideMenu = (SlideMenuView) root.getChildAt(1);
		stateView = (StateView) root.getChildAt(2);
		ViewGroup container = (ViewGroup) slideMenu.getChildAt(0);
		refresh = (PullToRefreshLayout) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The spring-back timer posts from its own thread: short real sleeps between idles.
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Fails after 5 s. Each turn idles first, so posted work runs before the check.
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Every touch is at x=10, and each event is recycled once dispatched.
		MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
		refresh.dispatchTouchEvent(ev);
		ev.recycle();
	}

	// Moves from y in steps of 10 px to toY, without down or up.
	private void moveTo(float y, float toY) {
		float step = toY > y ? 10 : -10;
		// Stops once within 10 px, so the last y can fall short of toY by up to 9. For example,
		// moveTo(330, 700) makes 37 steps and ends at 700.
		while (Math.abs(toY - y) >= 10) {
			y += step;
			touch(MotionEvent.ACTION_MOVE, y);
			idle();
		}
	}

	private String headText() {
		return ((TextView) refresh.findViewById(R.id.state_tv)).getText().toString();
	}

	private String footText() {
		return ((TextView) refresh.findViewById(R.id.loadstate_tv)).getText().toString();
	}

	private void pullTo(float dy) {
		// Starts every pull at y=300. A positive dy pulls down (refresh) and a negative one pulls
		// up (load more).
		touch(MotionEvent.ACTION_DOWN, 300);
		moveTo(300, 300 + dy);
		// no idle: the rotating icon drives frames, so an idle runs on to the example's result
		touch(MotionEvent.ACTION_UP, 300 + dy);
	}

	// computeScroll is what drawing the window would call each frame
	private void scrollUntil(int x) {
		// Up to 40 frames of 16 ms (640 ms) before asserting the target scroll was reached.
		for (int i = 0; i < 40 && slideMenu.getScrollX() != x; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			slideMenu.computeScroll();
		}
		assertEquals(x, slideMenu.getScrollX());
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() throws Exception {
		View head = refresh.getChildAt(0);
		// 400 px passes the refresh distance, so release starts a refresh.
		pullTo(400);
		assertEquals(PullToRefreshLayout.STATE_REFRESHING, refresh.state);
		assertEquals(activity.getString(R.string.refreshing), headText());
		assertEquals(View.VISIBLE, refresh.findViewById(R.id.refreshing_icon).getVisibility());
		// the example's onRefresh finishes after 1 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("刷新成功", headText());
		assertEquals(View.VISIBLE, refresh.findViewById(R.id.state_iv).getVisibility());
		assertEquals(View.GONE, refresh.findViewById(R.id.refreshing_icon).getVisibility());
		// The next second passes the result display, then the head springs back until its top is
		// at minus its height, out of view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> refresh.state == PullToRefreshLayout.STATE_PULL && refresh.pullDownY == 0);
		assertEquals(-head.getHeight(), head.getTop());
		assertEquals(activity.getString(R.string.pull_to_refresh), headText());
		assertEquals(View.GONE, refresh.findViewById(R.id.state_iv).getVisibility());

		// The same pull upward loads more, and the foot goes through its own text and icon states.
		pullTo(-400);
		assertEquals(PullToRefreshLayout.STATE_LOADING, refresh.state);
		assertEquals(activity.getString(R.string.loading), footText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("没有更多了", footText());
		assertEquals(View.VISIBLE, refresh.findViewById(R.id.loadstate_iv).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> refresh.state == PullToRefreshLayout.STATE_PULL && refresh.pullUpY == 0);
		assertEquals(activity.getString(R.string.pullup_to_load), footText());
		assertEquals(View.GONE, refresh.findViewById(R.id.loadstate_iv).getVisibility());
	}

	@Test
	public void crossingRefreshDistanceSwitchesTextAndShortPullSpringsBack() throws Exception {
		View head = refresh.getChildAt(0);
		// The refresh distance is the height of the head's first child.
		assertEquals(((ViewGroup) head).getChildAt(0).getHeight(), (int) refresh.refreshDistance);
		assertTrue(refresh.refreshDistance > 0);
		touch(MotionEvent.ACTION_DOWN, 300);
		// no pull yet: the damping factor is 2
		touch(MotionEvent.ACTION_MOVE, 330);
		idle();
		// A 30 px move with factor 2 gives 30 / 2 = 15, and the head's top moves 15 px down from
		// minus its height.
		assertEquals(15f, refresh.pullDownY, 0.01f);
		assertEquals(15 - head.getHeight(), head.getTop());
		// Passing the distance switches to release-to-refresh; dropping back under it returns to
		// pull.
		moveTo(330, 700);
		assertTrue(refresh.pullDownY >= refresh.refreshDistance);
		assertEquals(PullToRefreshLayout.STATE_RELEASE_REFRESH, refresh.state);
		assertEquals(activity.getString(R.string.release_to_refresh), headText());
		moveTo(700, 320);
		assertTrue(refresh.pullDownY < refresh.refreshDistance);
		assertEquals(PullToRefreshLayout.STATE_PULL, refresh.state);
		assertEquals(activity.getString(R.string.pull_to_refresh), headText());
		// Released under the distance, the layout springs back without refreshing.
		touch(MotionEvent.ACTION_UP, 320);
		waitFor(() -> refresh.pullDownY == 0);
		assertEquals(PullToRefreshLayout.STATE_PULL, refresh.state);
		assertEquals(-head.getHeight(), head.getTop());
		// onRefresh never ran: the example's result text does not come
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(activity.getString(R.string.pull_to_refresh), headText());
	}

	// detached and attached again, the layout takes a touch and a short pull still springs back
	@Test
	public void reattachedLayoutSpringsBack() throws Exception {
		ViewGroup parent = (ViewGroup) refresh.getParent();
		// Removing and adding the layout detaches and reattaches it.
		parent.removeView(refresh);
		parent.addView(refresh);
		idle();
		pullTo(60);
		assertTrue(refresh.pullDownY > 0);
		waitFor(() -> refresh.pullDownY == 0);
	}

	@Test
	public void menuButtonTogglesSlideMenu() {
		View menuButton = bar.getChildAt(0);
		// The scroll that fully opens the menu is the content's width minus the menu view's width.
		int open = slideMenu.getChildAt(0).getWidth() - slideMenu.getWidth();
		assertTrue(open > 0);
		assertEquals(0, slideMenu.getScrollX());
		menuButton.performClick();
		scrollUntil(open);
		// already open: openMenu does nothing, toggling closes
		slideMenu.openMenu();
		slideMenu.toggleMenu();
		scrollUntil(0);
		// Closing and then opening from the closed state reaches the open scroll again.
		slideMenu.closeMenu();
		slideMenu.openMenu();
		scrollUntil(open);
		slideMenu.closeMenu();
		scrollUntil(0);
	}

	@Test
	public void stateViewShowsStatesAndOpensNetworkSettings() {
		// The StateView's children are the message text, the loading view and the button, in that
		// order.
		View message = stateView.getChildAt(0);
		View loading = stateView.getChildAt(1);
		View button = stateView.getChildAt(2);
		// the example starts it loading
		assertEquals("正在加载...", ((TextView) message).getText().toString());
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.GONE, button.getVisibility());

		// showMessage shows the text and the button and hides the loading view.
		stateView.showMessage("网络不可用");
		assertEquals("网络不可用", ((TextView) message).getText().toString());
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());
		// showTextOnly leaves the button as it was: visible after showMessage, hidden after
		// showMessageHideButton.
		stateView.showTextOnly("仍无网络");
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("仍无网络", ((TextView) message).getText().toString());
		stateView.showMessageHideButton("无内容");
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, message.getVisibility());
		stateView.showTextOnly("无内容");
		assertEquals(View.GONE, button.getVisibility());
		stateView.showLoading("正在加载...");
		assertEquals(View.VISIBLE, loading.getVisibility());

		stateView.showMessage("网络不可用");
		// The button opens the system wireless settings.
		button.performClick();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started.getAction());
	}

	@Test
	public void exampleDialogConfirmDismisses() {
		// The bar's second child opens the example's dialog.
		bar.getChildAt(1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomAlertDialog);
		assertTrue(dialog.isShowing());
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
		dialog.findViewById(R.id.custom_dialog_positiveButton).performClick();
		// The example's confirm listener shows this toast, and the dialog is gone after the looper
		// runs.
		assertEquals("确定", ShadowToast.getTextOfLatestToast());
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogListenersPassTheirButtonValues() {
		final List<Object> got = new ArrayList<>();
		final List<Object> from = new ArrayList<>();
		// Records the which value and the dialog for every non-confirm button.
		DialogInterface.OnClickListener which = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				got.add(w);
				from.add(d);
			}
		};
		// A fresh dialog is built for each button, because each click dismisses it.
		int[] ids = { R.id.custom_dialog_positiveButton, R.id.custom_dialog_negativeButton,
				R.id.custom_dialog_neutralButton, R.id.custom_dialog_close_btn };
		for (int id : ids) {
			CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity)
					.setPositiveButton("确定", new CustomAlertDialog.OnConfirmListener() {
						@Override
						public void onConfirm(CustomAlertDialog d, String text) {
							got.add(text);
							from.add(d);
						}
					})
					.setNegativeButton("取消", which)
					.setNeutralButton("稍后", which)
					.setCancelListener(which)
					.create();
			dialog.show();
			dialog.findViewById(id).performClick();
			// Every listener receives the dialog itself.
			assertSame(dialog, from.get(from.size() - 1));
			idle();
			assertFalse(dialog.isShowing());
		}
		// Negative gives -2 and neutral -3, matching DialogInterface's constants, and the close
		// button's cancel listener gets -1.
		assertEquals(Arrays.<Object>asList("", -2, -3, -1), got);
	}
}
