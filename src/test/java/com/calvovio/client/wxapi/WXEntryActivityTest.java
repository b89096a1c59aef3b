/*
 * Starts WXEntryActivity with request intents in the form its WeChat handler base class reads, and
 * checks the reaction. A get-message request starts the app's launcher activity. A show-message
 * request toasts the extInfo of an app-extend object and nothing for other media.
 */
package com.calvovio.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.calvovio.activity.UserGuideActivity;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * A media type other than WXAppExtendObject; being an IMediaObject makes it Serializable, so
	 * the intent can carry it.
	 */
	static class OtherMedia implements WXMediaMessage.IMediaObject {
	}

	private static WXEntryActivity request(int type, Serializable media) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WechatHandlerActivity.EXTRA_REQ_TYPE, type)
				.putExtra(WechatHandlerActivity.EXTRA_MEDIA_OBJECT, media);
		// setup runs onCreate, where the base class dispatches on the request type and then
		// finishes.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	// A WeChat request launches the app through its launch intent
	@Test
	public void requestLaunchesApp() {
		WXEntryActivity activity = request(WechatHandlerActivity.REQ_GET_MESSAGE, null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The launch intent resolves to UserGuideActivity, the activity the launcher opens.
		assertEquals(UserGuideActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	// A show request toasts an app-extend object's extInfo; other media are ignored
	@Test
	public void showRequestToastsOnlyAppExtendInfo() {
		request(WechatHandlerActivity.REQ_SHOW_MESSAGE, new OtherMedia());
		// ShadowToast gives null because no toast was shown in this test.
		assertNull(ShadowToast.getTextOfLatestToast());
		request(WechatHandlerActivity.REQ_SHOW_MESSAGE, new WXAppExtendObject("来自微信"));
		assertEquals("来自微信", ShadowToast.getTextOfLatestToast());
	}
}
