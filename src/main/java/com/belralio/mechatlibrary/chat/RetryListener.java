/*
 * Completes the fallback send that ResendListener starts when no service is online. On success the
 * clicked message is marked arrived and saved through messageDao. On failure it is marked failure
 * without being persisted. Both outcomes redraw the list through the adapter.
 */
package com.belralio.mechatlibrary.chat;

import com.belralio.mechatlibrary.callback.SendCallback;
import com.belralio.mechatlibrary.model.Message2;

class RetryListener implements SendCallback {
    final ResendListener listener;

    RetryListener(ResendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Message2 message) {
        listener.clickListener.message.setStatus("arrived");
        listener.clickListener.adapter.messageDao
                .saveMessage(listener.clickListener.message);
        listener.clickListener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Message2 message, String errMsg) {
        listener.clickListener.message.setStatus("failure");
        listener.clickListener.adapter.notifyDataSetChanged();
    }
}
