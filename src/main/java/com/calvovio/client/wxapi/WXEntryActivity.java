/*
 * Receives WeChat callbacks through the ShareSDK handler activity. A request from WeChat opens
 * this app through its own launch intent. A message shown from WeChat that carries an app
 * extension object displays that object's extInfo as a short toast; other messages, and a null
 * message, are ignored.
 */
package com.calvovio.client.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity{

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // 收到微信发来的请求时启动本应用
        Intent iLaunchMyself = getPackageManager().
                getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}

    }
}
