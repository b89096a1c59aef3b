/*
 * Restores a voice row after the shared player finishes a clip: the play icon comes back and the
 * progress ring resets. It holds the icon and ring of the row that was tapped when it was
 * registered. Each tap replaces the player's completion listener, so only the most recently tapped
 * row is reset.
 */
package com.belralio.mechatlibrary.chat;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.belralio.mechatlibrary.custom.RoundProgressBar;
import com.belralio.mechatlibrary.utils.ResourceUtils;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceClickListener clickListener;
    private final ImageView icon;
    private final RoundProgressBar progressBar;

    PlaybackCompletionListener(VoiceClickListener clickListener, ImageView icon, RoundProgressBar progressBar) {
        this.clickListener = clickListener;
        this.icon = icon;
        this.progressBar = progressBar;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        icon.setBackgroundResource(ResourceUtils
                .getResourceId(clickListener.adapter.context, "drawable", "mc_voice_play"));
        progressBar.resetProgress();
    }
}
