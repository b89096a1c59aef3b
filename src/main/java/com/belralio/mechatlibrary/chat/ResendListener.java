/*
 * Handles the result of resendMessage for a message that is not a TextMessage. On success it
 * copies the id and status of the returned message onto the clicked message, persists them and
 * redraws the list. On failure with the error "no service online", a message of content type 0 is
 * sent again through sendMessage with RetryListener. Any other error marks the message failure,
 * persists it and redraws the list.
 */
package com.belralio.mechatlibrary.chat;

import com.belralio.mechatlibrary.ChatManager;
import com.belralio.mechatlibrary.callback.ResendCallback;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.utils.Logger;

class ResendListener implements ResendCallback {
    final ChatMsgAdapter.ResendClickListener clickListener;

    ResendListener(ChatMsgAdapter.ResendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Message2 message) {
        clickListener.message.setId(message.getId());
        clickListener.message.setStatus(message.getStatus());
        clickListener.adapter.messageDao.updateMessage(clickListener.message);
        clickListener.adapter.notifyDataSetChanged();
        Logger.debug("ChatMsgAdapter", "resend msg suc");
    }

    @Override
    public void onFailure(Message2 message, String errMsg) {
        // In the no-service case, a message whose content type is not 0 gets no status change and
        // stays marked as sending.
        if ("no service online".equals(errMsg)) {
            // 文本消息改为直接发送
            if (message.getContentType() == 0) {
                ChatManager.getInstance().sendMessage(clickListener.message,
                        new RetryListener(this));
            }
        } else {
            clickListener.message.setStatus("failure");
            clickListener.adapter.messageDao.updateMessage(clickListener.message);
            clickListener.adapter.notifyDataSetChanged();
            Logger.debug("ChatMsgAdapter", "resend msg failed. reson = "
                    + errMsg);
        }

    }
}
