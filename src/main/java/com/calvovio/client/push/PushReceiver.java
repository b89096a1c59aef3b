/*
 * Receives push broadcasts and only writes them to the debug log. It branches on the intent action
 * and logs the registration id, or a received notification's alert text and content type, or a
 * fixed marker for custom messages and opened notifications. It keeps no state and starts nothing.
 */
package com.calvovio.client.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.calvovio.client.base.DebugLog;

/**
 * 推广接收广播消息的receiver。
 * 目前主要是用来接收推送过来的广播消息。会打印出广播消息来。
 * 需要更新的处理请在receiver里编写。
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * The class's simple name, used as the log tag for every line written here.
     */
    private static final String tag = PushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            DebugLog.verbose(tag, bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            DebugLog.verbose(tag, "notifyObserversChanged");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            DebugLog.verbose(tag,
                    "收到了通知。" +
                            "消息内容是：" + bundle.getString(JPushInterface.EXTRA_ALERT)+ "");
            // The content type is logged and nothing else is done with it.
            String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
            DebugLog.verbose(tag, "type" + type);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            DebugLog.verbose(tag, "ACTION_NOTIFICATION_OPENED");
        } else {
            // Any other action, connection changes included, ends up here and is logged by name.
            DebugLog.verbose(tag, "Unhandled intent - " + intent.getAction());
        }
    }

}
