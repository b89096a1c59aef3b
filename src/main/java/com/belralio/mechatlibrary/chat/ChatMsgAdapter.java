/*
 * Binds a list of chat messages to a ListView. Each row's layout is chosen by the message's view
 * type, and its content is filled by content type: text with emoji parsing, an image from a local
 * file or a remote URL, or a voice clip with its duration and play controls. Time rows and
 * allocation rows have their own holders. Sent rows show a sending spinner or a failure icon that
 * resends the message when tapped. VoiceClickListener, FileDownloadHandler and the send callbacks
 * share the adapter's single MediaPlayer, clickedPosition, playingPosition and isDownloading,
 * update messages through messageDao, and call notifyDataSetChanged to redraw.
 */
package com.belralio.mechatlibrary.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belralio.mechatlibrary.model.AllocMessage;
import com.belralio.mechatlibrary.model.ImageMessage;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.model.TextMessage;
import com.belralio.mechatlibrary.model.TimeMessage;
import com.belralio.mechatlibrary.model.VoiceMessage;
import com.belralio.mechatlibrary.ChatManager;
import com.belralio.mechatlibrary.custom.CircleImageView;
import com.belralio.mechatlibrary.custom.RoundProgressBar;
import com.belralio.mechatlibrary.dao.MessageDao;
import com.belralio.mechatlibrary.utils.DownloadUtils;
import com.belralio.mechatlibrary.utils.EmojiParser;
import com.belralio.mechatlibrary.utils.Logger;
import com.belralio.mechatlibrary.utils.ResourceUtils;
import com.belralio.mechatlibrary.utils.SpManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
	/**
	 * View types for time and allocation rows; getView uses 0 for sent rows and 1 for received
	 * rows, so the values 0 to 3 fit VIEW_TYPE_COUNT.
	 */
	public static final int TYPE_TIME = 2;
	public static final int TYPE_ALLOC = 3;

	private static final String TAG = "ChatMsgAdapter";
	/**
	 * ListView requires every value returned by getItemViewType to lie between 0 and this count
	 * minus one, so adding a row type means raising it.
	 */
	private static final int VIEW_TYPE_COUNT = 4;
	Context context;
	ListView listView;
	MessageDao messageDao;

	private ImageLoader imageLoader;
	/**
	 * Position of the voice row tapped last, set by VoiceClickListener, or -1 before any tap;
	 * getView resets the play icon and progress ring on every other voice row.
	 */
	int clickedPosition = -1;
	/**
	 * Position whose clip the shared player is playing, or -1 when stopped or after a playback
	 * error; VoiceClickListener compares it with clickedPosition to choose between stopping and
	 * switching.
	 */
	int playingPosition = -1;
	/**
	 * One player for all voice rows, so starting a clip replaces whatever was playing.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Set while a voice download runs and cleared by FileDownloadHandler on success and on
	 * failure; VoiceClickListener starts no new download while it is true, so only one runs at a
	 * time.
	 */
	boolean isDownloading;

	private List<Message2> messages;

	private int mIndexOffset = 0;
	private SpManager spManager;

	public ChatMsgAdapter(Context context, List<Message2> messages,
			ListView listView, MessageDao messageDao) {
		this.context = context;
		this.messages = messages;
		this.listView = listView;
		imageLoader = ImageLoader.getInstance();
		this.messageDao = messageDao;
		mediaPlayer = new MediaPlayer();
		isDownloading = false;
		spManager = new SpManager(context);

	}

	/**
	 * Opens a temporary player on the local file to read the clip length, stores it in whole
	 * seconds and persists the message so the measurement is not repeated. If the player cannot be
	 * created, the duration stays unchanged.
	 */
	private void measureVoiceDuration(VoiceMessage voiceMessage) {
		MediaPlayer playTmp = MediaPlayer.create(context,
				Uri.parse(voiceMessage.getLocalPath()));
	
		if (playTmp != null) {
			// Integer division turns milliseconds into seconds, and 0 is raised to 1 so very short
			// clips still show a length: 2500 ms gives 2, and 400 ms gives 0, which is stored as
			// 1.
			int duration = playTmp.getDuration() / 1000;
			voiceMessage
					.setDuration(duration == 0 ? 1 : duration);
			messageDao.updateMessage(voiceMessage);
			playTmp.release();
		}
	}

	/**
	 * Shows a start toast and begins an asynchronous download of the clip into the given file. A
	 * null remote URL does nothing and leaves isDownloading false; FileDownloadHandler records the
	 * local path and clears the flag when the download ends.
	 */
	final void downloadVoice(VoiceMessage message, File file) {
		String voiceUrl = message.getRemoteUrl();
		if (voiceUrl != null) {
			isDownloading = true;
			Logger.debug(TAG, "downloadFile voice");
			Toast.makeText(
					context,
					ResourceUtils.getResourceId(context, "string",
							"mc_record_download_start"), Toast.LENGTH_SHORT)
					.show();
			DownloadUtils.download(voiceUrl, new FileDownloadHandler(this,
					file, message));
		}
	}

	/**
	 * Stops the shared player only when it is playing; the icon and the progress ring are not
	 * reset here.
	 */
	public void stopPlayback() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

    /**
     * Appends to the backing list without notifying the ListView, so the caller must call
     * notifyDataSetChanged for the row to appear.
     */
    public void addMessage(Message2 message) {
            messages.add(message);
    }

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * The stored view type selects both the layout inflated in getView and which recycled views
	 * the ListView passes back.
	 */
	@Override
	public int getItemViewType(int position) {
		return messages.get(position).getViewType();
	}

	/**
	 * Holder for sent and received rows, whose single layout holds text, image and voice content;
	 * sendingProgress and failureIcon are looked up only for sent rows and stay null for received
	 * ones.
	 */
	static class VoiceViewHolder {
		TextView text;
		ImageView avatar;
		View imageLayout;

		TextView duration;
		ImageView voiceIcon;
		View voiceLayout;
		RoundProgressBar progressBar;
		ProgressBar sendingProgress;
		ImageView failureIcon;
	}

	static class TextViewHolder {
		TextView text;
	}

	static class AllocViewHolder {
		CircleImageView avatar;
		TextView nameText;
		View allocLayout;
		CircleImageView redirectFromAvatar;
		CircleImageView redirectToAvatar;
		TextView redirectTitle;
		TextView redirectDesc;
		View redirectLayout;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VoiceViewHolder voiceViewHolder = null;
		TextViewHolder textViewHolder = null;
		AllocViewHolder allocViewHolder = null;
		final Message2 message = messages.get(position);

		// A new row inflates the layout for its view type and stores a holder of the looked-up
		// children as the view's tag. A recycled row always has the same view type, so its tag is
		// cast back to the matching holder.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0: // 发送的消息
				voiceViewHolder = new VoiceViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						ResourceUtils.getSendLayoutId(context), null);
				voiceViewHolder.text = (TextView) convertView
						.findViewById(ResourceUtils.getTextContentId(context));
				voiceViewHolder.avatar = (ImageView) convertView
						.findViewById(ResourceUtils.getAvatarId(context));
				voiceViewHolder.imageLayout = convertView
						.findViewById(ResourceUtils.getImageLayoutId(context));
				voiceViewHolder.duration = (TextView) convertView
						.findViewById(ResourceUtils
								.getVoiceDurationId(context));
				voiceViewHolder.voiceIcon = (ImageView) convertView
						.findViewById(ResourceUtils.getResourceId(context,
								"id", "pic_voice"));
				voiceViewHolder.voiceLayout = convertView
						.findViewById(ResourceUtils.getResourceId(context,
								"id", "content_voice_rl"));
				voiceViewHolder.progressBar = (RoundProgressBar) convertView
						.findViewById(ResourceUtils.getResourceId(context,
								"id", "mc_play_progressbar"));
				voiceViewHolder.sendingProgress = (ProgressBar) convertView
						.findViewById(ResourceUtils
								.getSendingProgressId(context));
				// Setting the tag before failureIcon is filled in works because the tag holds this
				// same holder object.
				convertView.setTag(voiceViewHolder);
				voiceViewHolder.failureIcon = (ImageView) convertView
						.findViewById(ResourceUtils.getFailureIconId(context));
				break;
			case 1: // 接收的消息
				voiceViewHolder = new VoiceViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						ResourceUtils.getReceiveLayoutId(context), null);
				voiceViewHolder.text = (TextView) convertView
						.findViewById(ResourceUtils.getTextContentId(context));
				voiceViewHolder.avatar = (ImageView) convertView
						.findViewById(ResourceUtils.getAvatarId(context));
				voiceViewHolder.imageLayout = convertView
						.findViewById(ResourceUtils.getImageLayoutId(context));
				voiceViewHolder.duration = (TextView) convertView
						.findViewById(ResourceUtils
								.getVoiceDurationId(context));
				voiceViewHolder.voiceIcon = (ImageView) convertView
						.findViewById(ResourceUtils.getResourceId(context,
								"id", "pic_voice"));
				voiceViewHolder.voiceLayout = convertView
						.findViewById(ResourceUtils.getResourceId(context,
								"id", "content_voice_rl"));
				voiceViewHolder.progressBar = (RoundProgressBar) convertView
						.findViewById(ResourceUtils.getResourceId(context,
								"id", "mc_play_progressbar"));

				convertView.setTag(voiceViewHolder);
				break;
			case TYPE_TIME:
				textViewHolder = new TextViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						ResourceUtils.getTimeLayoutId(context), null);
				textViewHolder.text = (TextView) convertView
						.findViewById(ResourceUtils.getTimeTextId(context));
				convertView.setTag(textViewHolder);
				break;
			case TYPE_ALLOC:
				allocViewHolder = new AllocViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						ResourceUtils.getAllocLayoutId(context), null);
				allocViewHolder.avatar = (CircleImageView) convertView
						.findViewById(ResourceUtils.getAllocAvatarId(context));
				allocViewHolder.nameText = (TextView) convertView
						.findViewById(ResourceUtils.getAllocNameId(context));
				allocViewHolder.allocLayout = convertView
						.findViewById(ResourceUtils
								.getAllocContainerId(context));
				allocViewHolder.redirectFromAvatar = (CircleImageView) convertView
						.findViewById(ResourceUtils
								.getRedirectFromAvatarId(context));
				allocViewHolder.redirectToAvatar = (CircleImageView) convertView
						.findViewById(ResourceUtils
								.getRedirectToAvatarId(context));
				allocViewHolder.redirectTitle = (TextView) convertView
						.findViewById(ResourceUtils.getRedirectTitleId(context));
				allocViewHolder.redirectDesc = (TextView) convertView
						.findViewById(ResourceUtils
								.getRedirectDescId(context));
				allocViewHolder.redirectLayout = convertView
						.findViewById(ResourceUtils
								.getRedirectLayoutId(context));
				convertView.setTag(allocViewHolder);
				break;
			}
		} else {
			switch (getItemViewType(position)) {
			case 0:
				voiceViewHolder = (VoiceViewHolder) convertView.getTag();
				break;
			case 1:
				voiceViewHolder = (VoiceViewHolder) convertView.getTag();
				break;
			case TYPE_TIME:
				textViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case TYPE_ALLOC:
				allocViewHolder = (AllocViewHolder) convertView.getTag();
				break;
			}
		}

		// Content type decides what the shared holder shows: 0 is text, 1 is an image and 2 is a
		// voice clip. The other sections are hidden because a recycled view may have shown a
		// different kind.
		switch (message.getContentType()) {
		case 0: // 文本
			voiceViewHolder.text.setVisibility(View.VISIBLE);
			voiceViewHolder.imageLayout.setVisibility(View.GONE);
			voiceViewHolder.voiceLayout.setVisibility(View.GONE);

			voiceViewHolder.text.setText(EmojiParser.getInstance(context)
					.parse(message.getContent()));
			break;
		case 1: // 图片
			voiceViewHolder.text.setVisibility(View.GONE);
			voiceViewHolder.voiceLayout.setVisibility(View.GONE);
			String imageUrl;
			boolean isLocalExists = false;
			// A null or unreadable local path throws here and counts as no local file.
			try {
				isLocalExists = new File(
						((ImageMessage) message).getLocalPath()).exists();
			} catch (Exception e) {
			}

			if (isLocalExists) {
				imageUrl = "file://"
						+ ((ImageMessage) message).getLocalPath();
			} else {
				imageUrl = ((ImageMessage) message).getRemoteUrl();
			}

			imageLoader.displayImage(imageUrl, voiceViewHolder.avatar,
					new ImageLoadCallback(this));
			voiceViewHolder.imageLayout.setVisibility(View.VISIBLE);
			break;
		case 2: // 语音
			final VoiceMessage voiceMessage = (VoiceMessage) message;
			// A duration of -1 means not yet known; it is measured only when a local path exists,
			// and otherwise blank space is shown.
			if (voiceMessage.getDuration() == -1
					&& voiceMessage.getLocalPath() != null) {
				// 时长未知但有本地文件，计算时长
				measureVoiceDuration(voiceMessage);
			}

			// An unknown duration shows as two spaces. Received rows (view type 1) put the seconds
			// mark before the padding spaces and sent rows put it after, so 5 renders as 5" plus
			// nine spaces, or nine spaces plus 5".
			String durationStr = voiceMessage.getDuration() == -1 ? "  "
					: "" + voiceMessage.getDuration();
			if (message.getViewType() == 1) {
				voiceViewHolder.duration.setText(durationStr + "\""
						+ "         ");
			} else {
				voiceViewHolder.duration.setText("         " + durationStr
						+ "\"");
			}
			voiceViewHolder.text.setVisibility(View.GONE);
			voiceViewHolder.imageLayout.setVisibility(View.GONE);
			voiceViewHolder.voiceLayout.setVisibility(View.VISIBLE);

			// Rows other than the tapped one get the play icon and an empty progress ring, so a
			// recycled view does not keep another clip's stop icon.
			if (clickedPosition != position) {
				voiceViewHolder.voiceIcon
						.setBackgroundResource(ResourceUtils.getResourceId(
								context, "drawable", "mc_voice_play"));
				voiceViewHolder.progressBar.resetProgress();
			}
			// A new listener is created on each bind and carries this row's position and message.
			voiceViewHolder.voiceLayout
					.setOnClickListener(new VoiceClickListener(this, position,
							voiceMessage));
			break;
		}
		// 时间消息Item
		if (getItemViewType(position) == TYPE_TIME) {
			// Time rows show the stored time as text; allocation rows fill their own holder; sent
			// rows get status handling only when their layout has a sending spinner.
			String time = ((TimeMessage) message).getTime() + "";
			textViewHolder.text.setText(time);
		} else if (getItemViewType(position) == TYPE_ALLOC) {
			AllocMessage allocMessage = (AllocMessage) message;
			String allocType = allocMessage.getAllocType();
			// alloc_us and re_alloc_us show the name with the allocated text and one avatar;
			// redirect shows the from and to avatars with a title and a description. Each case
			// hides the other layout, and any other alloc type leaves the views as they were.
			if (allocType.equals("alloc_us") || allocType.equals("re_alloc_us")) {
				allocViewHolder.nameText.setText(allocMessage.getName() + " "
						+ context.getString(ResourceUtils
								.getAllocatedStringId(context)));
				imageLoader.displayImage(allocMessage.getAvatarUrl(), allocViewHolder.avatar);
				allocViewHolder.allocLayout.setVisibility(View.VISIBLE);
				allocViewHolder.redirectLayout.setVisibility(View.GONE);
			} else if (allocType.equals("redirect")) {
				imageLoader.displayImage(allocMessage.getAvatarUrl(),
						allocViewHolder.redirectFromAvatar);
				imageLoader.displayImage(allocMessage.getTargetAvatarUrl(),
						allocViewHolder.redirectToAvatar);
				allocViewHolder.redirectTitle.setText(allocMessage.getName());
				allocViewHolder.redirectDesc.setText(allocMessage
						.getDescription());
				allocViewHolder.allocLayout.setVisibility(View.GONE);
				allocViewHolder.redirectLayout.setVisibility(View.VISIBLE);
			}
		} // 发送消息Item，显示发送状态
		else if (getItemViewType(position) == 0
				&& voiceViewHolder.sendingProgress != null) {
			// The status string drives the spinner and the failure icon. Only failure wires a
			// resend click and tags the icon with the message id; any other status leaves
			// visibility unchanged.
			if ("sending".equals(message.getStatus())) {
				voiceViewHolder.sendingProgress.setVisibility(View.VISIBLE);
				voiceViewHolder.failureIcon.setVisibility(View.GONE);
			} else if ("arrived".equals(message.getStatus())) {
				voiceViewHolder.sendingProgress.setVisibility(View.GONE);
				voiceViewHolder.failureIcon.setVisibility(View.GONE);
			} else if ("failure".equals(message.getStatus())) {
				voiceViewHolder.sendingProgress.setVisibility(View.GONE);
				voiceViewHolder.failureIcon.setVisibility(View.VISIBLE);
				voiceViewHolder.failureIcon
						.setBackgroundResource(ResourceUtils
								.getFailureDrawableId(context));
				voiceViewHolder.failureIcon
						.setOnClickListener(new ResendClickListener(message));
				voiceViewHolder.failureIcon.setTag(message.getId());
			}
		}
		return convertView;
	}

    /**
     * Resends a failed message from its row; adapter lets the send callbacks reach messageDao and
     * notifyDataSetChanged.
     */
    class ResendClickListener implements View.OnClickListener {
            Message2 message;
            final ChatMsgAdapter adapter = ChatMsgAdapter.this;

            public ResendClickListener(Message2 message) {
                    this.message = message;
            }

            @Override
            public void onClick(View v) {
                // Marking the message as sending and redrawing before the request shows the
                // spinner and hides the failure icon at once.
                message.setStatus("sending");
                notifyDataSetChanged();

                // Text messages go through sendMessage with MessageSendListener; other kinds go
                // through resendMessage with ResendListener, which may fall back to sendMessage.
                if (message instanceof TextMessage) {
                    ChatManager.getInstance().sendMessage(message, new MessageSendListener(this));
                }else {
                    ChatManager.getInstance().resendMessage(message, new ResendListener(this));
                }
            }
    }

}
