/*
 * Drives MainActivity's WebView shell under Robolectric. Each test starts from a fully set-up
 * activity, keeps the WebView's shadow and the WebViewClient the activity installed, and calls the
 * client's callbacks directly to stand for page loads and errors. The tests cover tab navigation,
 * the progress bar, and the loading dialog together with network-image blocking. They also cover
 * link routing, the back key and fling, error fallback and the offline dialog, reload on resume,
 * the right drawer, and the JavaScript bridge with its share callbacks. Network state is switched
 * through the ConnectivityManager shadow.
 */
package com.calvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.calvovio.client.R;
import com.calvovio.client.base.AppConfig;
import com.calvovio.client.common.AppUrls;
import com.umeng.analytics.g;
import com.zbar.lib.CaptureActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private ActivityController<MainActivity> ctl;
	private MainActivity a;
	private ShadowWebView sw;
	private WebViewClient client;
	private NetworkInfo net;

	@Before
	public void setUp() {
		// The share flags are static and outlive a test, so they are reset to stop a leftover
		// value making a broadcast call back into the page.
		AppUrls.SHARE_APP_FLAG = false;
		AppUrls.SHARE_BONUS_FLAG = false;
		app = RuntimeEnvironment.getApplication();
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		a = ctl.get();
		// Taken after setup, when the activity has already installed its clients on the WebView.
		sw = shadowOf(a.webView);
		client = sw.getWebViewClient();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps the original NetworkInfo from the first call, so going online again restores it after
	 * going offline set null. The assert confirms AppConfig sees the change.
	 */
	private void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (net == null) {
			net = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? net : null);
		assertEquals(on, AppConfig.getInstance().isNetworkAvailable());
	}

	/**
	 * True while a non-exempt page loads; the tests expect it to be cleared when the page
	 * finishes.
	 */
	private boolean blocked() {
		return a.webView.getSettings().getBlockNetworkImage();
	}

	private void resume() {
		// Pausing first makes resume run the activity's onResume again.
		ctl.pause().resume();
	}

	/** Down and up through one dispatcher state, as the window sends them. */
	private void pressBack() {
		KeyEvent.DispatcherState st = new KeyEvent.DispatcherState();
		// Both events share one dispatcher state, so a handler that tracks the down sees the up as
		// the same press.
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(a, st, a);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(a, st, a);
	}

	private void flingRight() {
		long t = SystemClock.uptimeMillis();
		// A down at x=10 and an up at x=300 on the same row, with velocityX 1000, form a rightward
		// fling.
		a.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0),
				MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 100, 0), 1000, 0);
	}

	@Test
	public void shopLoadsHomeThenSaleTabsProgressAndLoadingDialog() {
		assertEquals(AppUrls.HOME_URL, sw.getLastLoadedUrl());
		assertTrue(blocked());
		// Finishing the first home load opens the sale page and shows the tab group.
		client.onPageFinished(a.webView, AppUrls.HOME_URL);
		assertEquals(AppUrls.TEMAI_URL, sw.getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.homeRadioButtonGroup.getVisibility());
		assertFalse(blocked());
		a.findViewById(R.id.tabCart).performClick();
		assertEquals(AppUrls.CART_URL, sw.getLastLoadedUrl());
		// only the first load opens the sale page
		client.onPageFinished(a.webView, AppUrls.CART_URL);
		assertEquals(AppUrls.CART_URL, sw.getLastLoadedUrl());
		a.findViewById(R.id.tabPersonal).performClick();
		assertEquals(AppUrls.PERSONAL_URL, sw.getLastLoadedUrl());
		a.findViewById(R.id.tabTemai).performClick();
		assertEquals(AppUrls.TEMAI_URL, sw.getLastLoadedUrl());
		a.findViewById(R.id.tabQr).performClick();
		// The QR tab opens the scanner activity and loads no page.
		assertEquals(CaptureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent()
				.getClassName());

		// Below 100 the bar is shown with that value; at 100 it is hidden.
		sw.getWebChromeClient().onProgressChanged(a.webView, 40);
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		assertEquals(40, a.progressBar.getProgress());
		sw.getWebChromeClient().onProgressChanged(a.webView, 100);
		assertEquals(View.INVISIBLE, a.progressBar.getVisibility());

		// Starting a non-home page shows the loading dialog and blocks images until that page
		// finishes.
		client.onPageStarted(a.webView, AppUrls.CART_URL, null);
		assertTrue(a.progressDialog.isShowing());
		assertTrue(blocked());
		client.onPageFinished(a.webView, AppUrls.CART_URL);
		assertFalse(a.progressDialog.isShowing());
		assertFalse(blocked());
	}

	@Test
	public void shopLinksStayInTheAppOthersGoToTheSystem() {
		// Both links report handled: shop links load in the WebView, while the outside link goes
		// to an ACTION_VIEW intent and the WebView stays on the cart.
		assertTrue(client.shouldOverrideUrlLoading(a.webView, AppUrls.CART_URL));
		assertEquals(AppUrls.CART_URL, sw.getLastLoadedUrl());
		assertNull(shadowOf(app).getNextStartedActivity());
		String outside = "http://www.outside.example/page.html";
		assertTrue(client.shouldOverrideUrlLoading(a.webView, outside));
		assertEquals(AppUrls.CART_URL, sw.getLastLoadedUrl());
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(outside, view.getDataString());
	}

	// the analytics session gets the activity, not null
	@Test
	public void analyticsGetsTheActivity() {
		g.d(true);
		resume();
		// Matches only a message built from this activity instance.
		assertTrue(ShadowLog.getLogsForTag("AnalyticsStandin").stream().anyMatch(l -> l.msg.equals("resume " + a)));
	}

	@Test
	public void homeAndExemptPagesShowNoLoadingDialog() {
		// The home page and DIALOG_EXEMPT_URL pages never create the dialog, which stays null.
		// Only the exempt page turns image blocking on.
		client.onPageStarted(a.webView, AppUrls.HOME_URL, null);
		assertNull(a.progressDialog);
		assertFalse(blocked());
		client.onPageStarted(a.webView, AppUrls.DIALOG_EXEMPT_URL + "/list.html", null);
		assertNull(a.progressDialog);
		assertTrue(blocked());
	}

	@Test
	public void backKeyGoesBackOrExitsOnSecondPressWithinTwoSeconds() {
		// With history the back key steps back and shows no toast.
		sw.setCanGoBack(true);
		pressBack();
		assertEquals(1, sw.getGoBackInvocations());
		assertEquals(0, ShadowToast.shownToastCount());

		sw.setCanGoBack(false);
		pressBack();
		// At the start of history the first press only warns.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// more than 2 s after the warning: warn again
		a.preTime = System.currentTimeMillis() - MainActivity.TWO_SECOND - 500;
		pressBack();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		pressBack();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(a.isFinishing());
	}

	@Test
	public void rightFlingGoesBack() {
		sw.setCanGoBack(true);
		flingRight();
		assertEquals(1, sw.getGoBackInvocations());
	}

	@Test
	public void pageErrorFallsBackHomeAndOfflineShowsNetworkDialog() {
		a.webView.loadUrl(AppUrls.TEMAI_URL);
		client.onReceivedError(a.webView, -2, "down", AppUrls.TEMAI_URL);
		// While online, a page error loads HOME_URL and shows no dialog.
		assertEquals(AppUrls.HOME_URL, sw.getLastLoadedUrl());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		client.onPageStarted(a.webView, AppUrls.CART_URL, null);
		// the pay page is not kept as the page to reopen
		client.onPageStarted(a.webView, AppUrls.EXCLUDED_URL + "order.html", null);
		// Offline, the error shows a dialog instead of the home fallback.
		online(false);
		client.onReceivedError(a.webView, -2, "down", AppUrls.EXCLUDED_URL + "order.html");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("后退", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("重试", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// Retry reloads the last kept page, the cart, and not the excluded order page that failed.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Lets the dialog's click handling run before the loaded URL is read.
		idle();
		assertEquals(AppUrls.CART_URL, sw.getLastLoadedUrl());

		client.onReceivedError(a.webView, -2, "down", AppUrls.CART_URL);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设网络", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The negative button opens the system wireless settings.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void resumeReloadsLastPageOnceNetworkIsBack() {
		client.onPageStarted(a.webView, AppUrls.CART_URL, null);
		online(false);
		// The cart is the last page started; offline, resume below falls back to home.
		client.onPageFinished(a.webView, AppUrls.CART_URL);
		resume();
		assertEquals(AppUrls.HOME_URL, sw.getLastLoadedUrl());
		online(true);
		// Back online, resume reloads the kept cart page. That happens once: after loading another
		// page, a later resume leaves it in place.
		resume();
		assertEquals(AppUrls.CART_URL, sw.getLastLoadedUrl());
		a.webView.loadUrl(AppUrls.PERSONAL_URL);
		resume();
		assertEquals(AppUrls.PERSONAL_URL, sw.getLastLoadedUrl());
	}

	@Test
	public void rightDrawerOpensScalesContentAndLocks() {
		DrawerLayout dl = a.mDrawerLayout;
		ExpandableListView menu = (ExpandableListView) a.findViewById(R.id.id_right_menu);
		// The right menu has four groups, each with an icon.
		assertEquals(4, menu.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < 4; i++) {
			View row = menu.getExpandableListAdapter().getGroupView(i, false, null, menu);
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		}
		// The drawer stays locked closed except while openRightMenu has it unlocked.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, dl.getDrawerLockMode(Gravity.RIGHT));
		a.openRightMenu();
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, dl.getDrawerLockMode(Gravity.RIGHT));
		// Nothing draws in the test, so twenty 50 ms steps (1 s) with computeScroll let the
		// drawer's settle animation finish.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			dl.computeScroll();
		}
		assertTrue(dl.isDrawerOpen(Gravity.RIGHT));
		// While the drawer is open, the content child is shrunk below full scale.
		assertTrue(dl.getChildAt(0).getScaleX() < 1f);
		// an open drawer takes the fling
		sw.setCanGoBack(true);
		flingRight();
		assertEquals(0, sw.getGoBackInvocations());
		a.closeRightMenu();
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, dl.getDrawerLockMode(Gravity.RIGHT));
	}

	@Test
	public void jsBridge() {
		// The bridge object is registered under the name myappinterface.
		MainActivity.WebAppInterface js = (MainActivity.WebAppInterface) sw.getJavascriptInterface("myappinterface");
		assertEquals("official,official", js.channelStatistics());
		String id = js.getUDID();
		assertEquals(AppConfig.getInstance().getDeviceId(), id);
		// The same id is also added to the tags saved in that shared-preferences file.
		assertTrue(app.getSharedPreferences("push_standin", 0).getStringSet("tags", null).contains(id));

		js.showdialog("已领取");
		assertEquals("已领取", ShadowToast.getTextOfLatestToast());
		// An empty message shows no toast, so the count stays at 1.
		js.showdialog("");
		assertEquals(1, ShadowToast.shownToastCount());

		// Logout starts MainActivity again, and openSetting opens the wireless settings.
		js.logout();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		js.openSetting();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	private Intent shared() {
		// Sharing starts a chooser that wraps an ACTION_SEND with a fixed subject. The inner
		// intent is returned so its text can be checked.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("示例商城", send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send;
	}

	private void shareDone() {
		// The share-finished broadcast; idling lets the activity's receiver run.
		app.sendBroadcast(new Intent("com.higou.action.broadcast"));
		idle();
	}

	@Test
	public void shareAndCallBackThePage() {
		MainActivity.WebAppInterface js = (MainActivity.WebAppInterface) sw.getJavascriptInterface("myappinterface");
		// shareApp puts SHARE_TEXT before the link and sets SHARE_APP_FLAG. The broadcast then
		// calls shareAppCallBack and clears the flag.
		js.shareApp("http://www.shopmall.example/s.html");
		assertEquals(AppUrls.SHARE_TEXT + " http://www.shopmall.example/s.html",
				shared().getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(AppUrls.SHARE_APP_FLAG);
		shareDone();
		assertEquals("javascript:shareAppCallBack()", sw.getLastLoadedUrl());
		assertFalse(AppUrls.SHARE_APP_FLAG);

		// shareBouns uses the given text and SHARE_BONUS_FLAG, and its broadcast calls
		// shareCallBack.
		js.shareBouns("红包", "http://www.shopmall.example/b.html");
		assertEquals("红包 http://www.shopmall.example/b.html", shared().getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(AppUrls.SHARE_BONUS_FLAG);
		shareDone();
		assertEquals("javascript:shareCallBack()", sw.getLastLoadedUrl());
		assertFalse(AppUrls.SHARE_BONUS_FLAG);
		// flags cleared: a later broadcast calls nothing
		a.webView.loadUrl(AppUrls.CART_URL);
		shareDone();
		assertEquals(AppUrls.CART_URL, sw.getLastLoadedUrl());
	}
}
