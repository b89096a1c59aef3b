package com.belralio.mechatlibrary.chat;

import android.content.Intent;
import android.view.View;

import com.belralio.mechatlibrary.ui.ZoomImageActivity;

/**
 * 点击图片放大，跳转到{@link ZoomImageActivity}
 */
class ZoomClickListener implements View.OnClickListener {
    private final String imageUrl;
    final ImageLoadCallback callback;

    ZoomClickListener(ImageLoadCallback callback, String imageUrl) {
        this.callback = callback;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(callback.adapter.context, ZoomImageActivity.class);
        // NEW_TASK is needed because the adapter's context need not be an Activity, and starting
        // an activity from a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("picUrl", imageUrl);
        callback.adapter.context.startActivity(intent);
    }
}
