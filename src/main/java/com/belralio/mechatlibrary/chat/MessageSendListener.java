package com.belralio.mechatlibrary.chat;

import com.belralio.mechatlibrary.callback.SendCallback;
import com.belralio.mechatlibrary.model.Message2;

/**
 * Handles the result of resending a text message and updates the status of the message held in the
 * list.
 */
class MessageSendListener implements SendCallback {
    final ChatMsgAdapter.ResendClickListener holder;

    MessageSendListener(ChatMsgAdapter.ResendClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Message2 message2) {
        holder.message.setStatus("arrived");
        // Writes the list's instance, not the callback argument, because that instance is what the
        // adapter displays.
        holder.adapter.messageDao.saveMessage(holder.message);
        holder.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Message2 message2, String errMsg) {
        holder.message.setStatus("failure");
        holder.adapter.notifyDataSetChanged();
    }
}
