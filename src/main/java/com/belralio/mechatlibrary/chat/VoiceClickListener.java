/*
 * Plays or stops a voice clip when its row is tapped, using the adapter's single MediaPlayer. It
 * records the tapped position, starts a download if the clip is not on disk and no download is
 * running, and registers a completion listener for this row. It then uses the player state and
 * playingPosition to start, stop or switch clips. The closing notifyDataSetChanged lets getView
 * reset the icons of every other voice row.
 */
package com.belralio.mechatlibrary.chat;

import android.view.View;
import android.widget.ImageView;

import com.belralio.mechatlibrary.model.VoiceMessage;
import com.belralio.mechatlibrary.custom.RoundProgressBar;
import com.belralio.mechatlibrary.utils.FileUtils;
import com.belralio.mechatlibrary.utils.Logger;
import com.belralio.mechatlibrary.utils.ResourceUtils;

import java.io.File;
import java.io.IOException;

/**
 * 语音点击事件，播放描音。
 */
class VoiceClickListener implements View.OnClickListener {
    private final int position;
    private final VoiceMessage message;
    final ChatMsgAdapter adapter;

    VoiceClickListener(ChatMsgAdapter adapter, int position, VoiceMessage message) {
        this.adapter = adapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // Set first so the redraw at the end treats this row as the active one.
        adapter.clickedPosition = position;
        ImageView voiceIcon = (ImageView) v.findViewById(ResourceUtils
                .getResourceId(adapter.context, "id", "pic_voice"));
        RoundProgressBar progressBar = (RoundProgressBar) v
                .findViewById(ResourceUtils.getResourceId(adapter.context,
                        "id", "mc_play_progressbar"));

        Logger.debug("ChatMsgAdapter", "onclick voiceUrl = "
                + message.getRemoteUrl());
        // The download runs asynchronously, so on a first tap the local path may not point to a
        // file yet; playback below then fails and is caught. A later tap, after
        // FileDownloadHandler stores the path, can play the clip.
        if (!FileUtils.isVoiceFileExists(message)) {
            File file = FileUtils.getVoiceFile(adapter.context, message);
            if (!adapter.isDownloading) {
                adapter.downloadVoice(message, file);
            }
        }

        // Replaced on every tap, so a completion resets only the icon and ring of the most
        // recently tapped row.
        adapter.mediaPlayer
                .setOnCompletionListener(new PlaybackCompletionListener(this,
                        voiceIcon, progressBar));

        // Each caught exception below clears playingPosition, so no row counts as playing after a
        // failed start or switch.
        try {
            String path = message.getLocalPath();
            // Idle player: reset drops any previous source before this clip is loaded, and prepare
            // is synchronous, so start can follow directly.
            if (!adapter.mediaPlayer.isPlaying()) {
                Logger.debug("ChatMsgAdapter", "voice item onclick = "
                        + message.getLocalPath());
                adapter.mediaPlayer.reset();
                adapter.mediaPlayer.setDataSource(path);
                adapter.mediaPlayer.prepare();
                adapter.mediaPlayer.start();
                voiceIcon
                        .setBackgroundResource(ResourceUtils.getResourceId(
                                adapter.context, "drawable", "mc_voice_stop"));
                // The progress maximum is the duration in seconds times ten: a 3-second clip gives
                // 30.
                progressBar.setMaxProgress(message.getDuration() * 10);
                progressBar.startProgress();
                adapter.playingPosition = adapter.clickedPosition;
            } else if (adapter.playingPosition == adapter.clickedPosition) {
                // Tapping the clip that is playing stops it and marks no row as playing.
                adapter.mediaPlayer.stop();
                voiceIcon
                        .setBackgroundResource(ResourceUtils.getResourceId(
                                adapter.context, "drawable", "mc_voice_play"));
                progressBar.resetProgress();
                adapter.playingPosition = -1;
                Logger.info("ChatMsgAdapter", "click again");
            } else {
                // A different clip is playing: the same reset and prepare steps switch the player
                // to this one. The previous row's icon is reset by the closing redraw, because
                // that row is no longer clickedPosition.
                adapter.mediaPlayer.reset();
                adapter.mediaPlayer.setDataSource(path);
                adapter.mediaPlayer.prepare();
                adapter.mediaPlayer.start();
                voiceIcon
                        .setBackgroundResource(ResourceUtils.getResourceId(
                                adapter.context, "drawable", "mc_voice_stop"));
                progressBar.setMaxProgress(message.getDuration() * 10);
                progressBar.startProgress();
                adapter.playingPosition = adapter.clickedPosition;
                Logger.info("ChatMsgAdapter", "not click again");
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            adapter.playingPosition = -1;
        } catch (SecurityException e) {
            e.printStackTrace();
            adapter.playingPosition = -1;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            adapter.playingPosition = -1;
        } catch (IOException e) {
            e.printStackTrace();
            adapter.playingPosition = -1;
        } catch (NullPointerException e) {
            adapter.playingPosition = -1;
        }
        adapter.notifyDataSetChanged();
    }
}
