// Stand-in for the share SDK's WeChat handler activity. A request comes in the intent as
// EXTRA_REQ_TYPE (REQ_GET_MESSAGE or REQ_SHOW_MESSAGE) and EXTRA_MEDIA_OBJECT (a
// WXMediaMessage.IMediaObject); the matching callback gets the message, then the activity
// finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class WechatHandlerActivity extends Activity {

	public static final String EXTRA_REQ_TYPE = "standin.wechat.REQ_TYPE";
	public static final String EXTRA_MEDIA_OBJECT = "standin.wechat.MEDIA_OBJECT";
	public static final int REQ_GET_MESSAGE = 1;
	public static final int REQ_SHOW_MESSAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			WXMediaMessage msg = new WXMediaMessage();
			Serializable media = intent.getSerializableExtra(EXTRA_MEDIA_OBJECT);
			if (media instanceof WXMediaMessage.IMediaObject) {
				msg.mediaObject = (WXMediaMessage.IMediaObject) media;
			}
			int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
			if (type == REQ_GET_MESSAGE) {
				onGetMessageFromWXReq(msg);
			} else if (type == REQ_SHOW_MESSAGE) {
				onShowMessageFromWXReq(msg);
			}
		}
		finish();
	}

	/** WeChat asks the app for a message. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat asks the app to show a message. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
