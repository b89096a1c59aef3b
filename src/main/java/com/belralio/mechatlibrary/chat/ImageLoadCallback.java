/*
 * Reacts to images finishing loading in chat rows. When a bitmap arrives while the list's last
 * visible row is its last row, it selects the final adapter item, so the list stays at the bottom
 * after the image changes the row's height. It then makes the image view open a zoomed view when
 * tapped. Start, cancel and failure events are ignored, so an image that fails to load gets no
 * click.
 */
package com.belralio.mechatlibrary.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.belralio.mechatlibrary.utils.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载回调
 */
class ImageLoadCallback implements ImageLoadingListener {
	final ChatMsgAdapter adapter;

	ImageLoadCallback(ChatMsgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingCancelled(String uri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		if (null != loadedImage) {

			Logger.debug("ChatMsgAdapter", "listView.getLastVisiblePosition() = "
					+ adapter.listView.getLastVisiblePosition()
					+ "   count = " + adapter.listView.getCount());
			if (adapter.listView.getLastVisiblePosition() == adapter.listView
					.getCount() - 1) {
				adapter.listView.setSelection(adapter.getCount() - 1);
			}
			view.setOnClickListener(new ZoomClickListener(this, imageUri));
		}
	}
}
