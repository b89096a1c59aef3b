/*
 * Receives ChatManager.sendMessage's outcome; on success the message already carries the service's
 * id and status.
 */
package com.belralio.mechatlibrary.callback;

import com.belralio.mechatlibrary.model.Message2;

/**
 * 发送消息回调，在主线程调用。
 */
public interface SendCallback {

    void onSuccess(Message2 message);

    void onFailure(Message2 message, String errMsg);
}
