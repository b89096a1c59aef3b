/*
 * Receives ChatManager.resendMessage's outcome; both calls hand back the same Message2 that was
 * passed in.
 */
package com.belralio.mechatlibrary.callback;

import com.belralio.mechatlibrary.model.Message2;

/**
 * 重发消息回调，在主线程调用。errMsg 为 "no service online" 表示没有客服在线。
 */
public interface ResendCallback {

    void onSuccess(Message2 message);

    void onFailure(Message2 message, String errMsg);
}
