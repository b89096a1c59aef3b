package com.belralio.mechatlibrary.chat;

import com.belralio.mechatlibrary.ChatManager;
import com.belralio.mechatlibrary.callback.ResendCallback;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.utils.Logger;

/**
 * Handles the result of resending non-text content through resendMessage.
 */
class ResendListener implements ResendCallback {
    final ChatMsgAdapter.ResendClickListener holder;

    ResendListener(ChatMsgAdapter.ResendClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Message2 message) {
        // Copies the server-assigned id and status into the list's instance, so the row and the
        // stored record stay in step.
        holder.message.setId(message.getId());
        holder.message.setStatus(message.getStatus());
        holder.adapter.messageDao.updateMessage(holder.message);
        holder.adapter.notifyDataSetChanged();
        Logger.debug("ChatMsgAdapter", "resend msg suc");
    }

    @Override
    public void onFailure(Message2 message2, String errMsg) {
        // Only text messages are retried with sendMessage here; other content types get no status
        // change.
        if ("no service online".equals(errMsg)) {
            // 文本消息改为直接发送
            if (message2.getContentType() == 0) {
                ChatManager.getInstance().sendMessage(holder.message,
                        new RetryListener(this));
            }
        } else {
            holder.message.setStatus("failure");
            holder.adapter.messageDao.updateMessage(holder.message);
            holder.adapter.notifyDataSetChanged();
            Logger.debug("ChatMsgAdapter", "resend msg failed. reson = "
                    + errMsg);
        }

    }
}
