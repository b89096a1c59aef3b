/*
 * Completes a tap-to-resend of a message sent through sendMessage. On success the clicked message
 * is marked arrived, saved through messageDao, and the list is redrawn. On failure it is marked
 * failure and the list is redrawn, but nothing is persisted, so the stored status stays as it was.
 */
package com.belralio.mechatlibrary.chat;

import com.belralio.mechatlibrary.callback.SendCallback;
import com.belralio.mechatlibrary.model.Message2;

class MessageSendListener implements SendCallback {
    final ChatMsgAdapter.ResendClickListener clickListener;

    MessageSendListener(ChatMsgAdapter.ResendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Message2 message) {
        clickListener.message.setStatus("arrived");
        clickListener.adapter.messageDao.saveMessage(clickListener.message);
        clickListener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Message2 message, String errMsg) {
        clickListener.message.setStatus("failure");
        clickListener.adapter.notifyDataSetChanged();
    }
}
