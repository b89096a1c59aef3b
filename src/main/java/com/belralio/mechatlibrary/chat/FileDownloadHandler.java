/*
 * Handles the result of a voice clip download into a file chosen by the caller and reports it to
 * the adapter that started it. On success it shows a toast, stores the file's absolute path on the
 * message, persists the message and redraws the list, so the next tap can play the clip. On
 * failure it only shows a toast. Both outcomes clear the adapter's isDownloading flag so another
 * download can start.
 */
package com.belralio.mechatlibrary.chat;

import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.belralio.mechatlibrary.model.VoiceMessage;
import com.belralio.mechatlibrary.utils.ResourceUtils;

import java.io.File;

import org.apache.http.Header;

class FileDownloadHandler extends FileAsyncHttpResponseHandler {
    final ChatMsgAdapter adapter;
    private final VoiceMessage message;

    FileDownloadHandler(ChatMsgAdapter adapter, File file, VoiceMessage message) {
        super(file);
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        Toast.makeText(
                adapter.context,
                ResourceUtils.getResourceId(adapter.context, "string",
                        "mc_record_download_suc"), Toast.LENGTH_SHORT).show();
        message.setLocalPath(file.getAbsolutePath());
        adapter.messageDao.updateMessage(message);
        adapter.notifyDataSetChanged();
        adapter.isDownloading = false;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e,
                          File file) {
        Toast.makeText(
                adapter.context,
                ResourceUtils.getResourceId(adapter.context, "string",
                        "mc_record_download_failed"), Toast.LENGTH_SHORT)
                .show();
        adapter.isDownloading = false;
    }
}
