/*
 * Shows a chat's messages in a RecyclerView, picking one of two row layouts by comparing each
 * message's sender and recipient type with the current user and chat type. Each row shows either
 * text or an audio play button, then the sender name in group chats, an avatar from ImageManager,
 * the sender's initial, a time and a day header. All rows share one MediaPlayer and the posPlaying
 * field, so at most one audio message plays at a time. stopPlayback resets the player and redraws
 * the row that was playing, and releaseMediaPlayer frees the player when the screen is done with
 * it.
 */
package com.ralsato.ui.tokk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;
import com.ralsato.DateTimeService;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.model.tokk.MessageDetails;
import com.ralsato.model.tokk.MessagesDetails;
import com.ralsato.service.TokkService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

import timber.log.Timber;

class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

	/**
	 * The adapter owns this list: update copies the given messages in, so later changes to the
	 * caller's list do not reach the adapter.
	 */
	private final List<MessagesDetails.Message> messages = new ArrayList<>();
	private final DateTimeService dateTimeService;
	private final int currentUserId;
	private final int participantType;

	/**
	 * Adapter position of the audio message now playing, or -1 when nothing plays; every row reads
	 * it to pick its icon.
	 */
	private int posPlaying = -1;

	/**
	 * One player is reused for every audio message by resetting it between uses, not by creating a
	 * new one.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	private SparseArray<Bitmap> avatars;

	/**
	 * Prints a 12-hour clock with an AM/PM marker in the device locale, for example 21:05 becomes
	 * "09:05 PM".
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

	private String auth;

	void setAvatars(SparseArray<Bitmap> avatars) {
		this.avatars = avatars;
		notifyDataSetChanged();
	}


	private ImageManager imageManager;

	void setChildAvatar(Bitmap childAvatar) {
		this.childAvatar = childAvatar;
	}

	private Bitmap childAvatar = null;


	MessageAdapter(final Context context, final SessionManager sessionManager,
		           ImageManager imageManager, DateTimeService dateTimeService,
				   int currentUserId, int participantType) {
		this.context = context;
		// The access token is read once here, so every audio request made by this adapter sends
		// the token that was current at construction.
		this.auth = sessionManager.current().getAccessToken();
		this.imageManager = imageManager;

		this.dateTimeService = dateTimeService;
		this.currentUserId = currentUserId;
		this.participantType = participantType;
	}

	public void datasHasChanged() {
		notifyDataSetChanged();
	}

	public void clearAll() {
		messages.clear();
		notifyDataSetChanged();
	}

	public void update(List<MessagesDetails.Message> messages) {
		// The list is cleared first, so passing null empties the adapter instead of keeping the
		// old messages.
		this.messages.clear();

		if (messages != null) {
			this.messages.addAll(messages);
		}

		notifyDataSetChanged();
	}

	public void update(MessageDetails.Message message) {

	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public int getItemViewType(int position) {
		final MessagesDetails.Message msg = messages.get(position);
		int type;

		// In a group chat, messages sent to the group use type 2 unless the current user sent
		// them, and messages with any other recipient type also use type 2. For example, group
		// recipient with senderId 7 and currentUserId 7 gives 1. Outside groups, type 1 means the
		// message's recipientType equals this chat's participant type.
		if (participantType == TokkService.Participant.GROUP.getValue()) {
			type = (msg.recipientType == TokkService.Participant.GROUP.getValue()) ? (msg.senderId != currentUserId ? 2 : 1) : 2;
		} else {
			type = (participantType == msg.recipientType) ? 1 : 2;
		}
		Timber.d( "getItemViewType(userId=" + currentUserId + ", participantType=" + participantType + ", senderId=" + msg.senderId + ", recipientType=" + msg.recipientType + ")=" + type);

		return type;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 1 gets view_tokk_message, and any other value gets view_tokk_message_out.
		if (viewType == 1)
		{
			return new ViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tokk_message, parent, false));
		}
		else
		{
			return new ViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tokk_message_out, parent, false));

		}
	}
	/**
	 * The context from the constructor, used for drawables, string arrays and the MediaPlayer data
	 * source.
	 */
	private Context context;

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.bind(messages.get(position), position);
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.tokk_message_root)
		LinearLayout root;

		@BindView(R.id.message_day)
		TextView tvDay;

		@BindView(R.id.avatar_layout)
		ViewGroup viewGroup;

		@BindView(R.id.photo)
		RoundedImageView image;

		@BindView(R.id.text)
		TextView text;

		@Nullable
		@BindView(R.id.tokk_message_from)
		TextView messageFrom;

		@BindView(R.id.tokk_message_content)
		TextView messageTv;

		@BindView(R.id.message_play_audio)
		ImageView audioIv;

		@BindView(R.id.tokk_message_time_stamp)
		TextView timeStampTv;

		ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		/**
		 * Shows the pause icon while this row's audio plays, and the play icon otherwise.
		 */
		private void togglePlaybackIcon(boolean isPlaying) {
			audioIv.setImageDrawable(ContextCompat.getDrawable(context, isPlaying ? R.drawable.ic_pause_circle_outline_black_24dp : R.drawable.ic_play_circle_outline_black_24dp));
		}

		void bind(final MessagesDetails.Message message, final int messagePosition) {
			// Message type 3 is shown as audio: the text is hidden and message.data is used as the
			// audio URL.
			if (message.messageType == 3) {
				messageTv.setVisibility(View.GONE);
				audioIv.setVisibility(View.VISIBLE);

				// The icon comes from posPlaying, not from the view, because recycled rows may
				// have last shown a different message.
				togglePlaybackIcon(posPlaying == messagePosition);

				audioIv.setOnClickListener(v -> {

					if (posPlaying != messagePosition) {
						// stopPlayback resets posPlaying to -1 and redraws the old row with a play
						// icon, so the new position is stored only after it runs.
						stopPlayback();
						posPlaying = messagePosition;
						try {
							final Map<String, String> headers = new HashMap<>();
							// The token and version headers go along with the stream request for
							// the audio URL.
							headers.put("Authorization", "Bearer " + auth);
							headers.put("X-Accept-Version", "1.0");

							mediaPlayer.setDataSource(context, Uri.parse(message.data), headers);
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							// Preparing asynchronously keeps the UI thread free, and playback
							// starts only in the prepared callback.
							mediaPlayer.prepareAsync();
							mediaPlayer.setOnPreparedListener(MediaPlayer::start);
							mediaPlayer.setOnCompletionListener(mediaPlayer -> stopPlayback());
						} catch (Exception e) {
							e.printStackTrace();
							stopPlayback();
						}
					} else {
						posPlaying = -1;
						stopPlayback();
					}

					// The clicked row's icon changes right away, without waiting for the adapter
					// to rebind it.
					togglePlaybackIcon(posPlaying == messagePosition);
				});
			} else {
				messageTv.setText(message.data);
				messageTv.setVisibility(View.VISIBLE);
				audioIv.setVisibility(View.GONE);
			}

			if (messageFrom != null) {
				// Only group-addressed messages show a sender name, and only in layouts that
				// contain that view.
				if (message.recipientType == TokkService.Participant.GROUP.getValue()) {
					messageFrom.setVisibility(View.VISIBLE);
					messageFrom.setText(message.senderName);
				} else {
					messageFrom.setVisibility(View.GONE);
				}
			}

			viewGroup.setVisibility(View.VISIBLE);

			Bitmap avatar;
			// Senders of USER type get their own photo, and all others get the default photo for
			// their senderId.
			if (message.senderType == TokkService.Participant.USER.getValue()) {
				avatar = imageManager.getUserPhoto(message.senderId);
			} else {
				avatar = imageManager.getDefaultPhoto(message.senderId);
			}


			image.setImageBitmap(avatar);


				// senderName must be non-null. An empty name clears the initial.
				if (!message.senderName.isEmpty()) {
					// The first character is uppercased, so a name starting with 'k' shows 'K'.
					text.setText(message.senderName.subSequence(0, 1).toString().toUpperCase());
					Timber.i("Message: " + message.data + ", Sender=" + message.senderType + ", recipient=" + message.recipientType);
				} else {
					text.setText("");
				}

			DateTime messageDateTime = new DateTime(message.created);

			timeStampTv.setText(simpleDateFormat.format(messageDateTime.toDate()));
			// Joda months run from 1 to 12, so the month number minus one selects the array entry,
			// for example March gives index 2. That entry is a format pattern that receives the
			// day of the month.
			String dateMonthText = String.format(context.getResources().getStringArray(R.array.months)[messageDateTime.getMonthOfYear() - 1], messageDateTime.getDayOfMonth());

			/* Display last date when it's last message */
			if (messagePosition == (messages.size() - 1)) {
				tvDay.setVisibility(View.VISIBLE);
				tvDay.setText(dateMonthText);
			} else if (messagePosition < messages.size() - 1) { /* It's not last message, check if its date is different from next one */

				// The header shows when the next message falls on a different calendar date.
				DateTime nextMessageDatetime = new DateTime(messages.get(messagePosition + 1).created);

				// Only calendar dates are compared, so 23:50 followed by 00:10 the next day still
				// shows the header, marking the last message of each day in list order.
				if (!nextMessageDatetime.toLocalDate().equals(messageDateTime.toLocalDate())) {
					tvDay.setVisibility(View.VISIBLE);
					tvDay.setText(dateMonthText);
				} else {
					tvDay.setVisibility(View.GONE);
				}
			}
		}
	}

	private void stopPlayback() {
		if (mediaPlayer != null) {
			// stop and then reset return the player to its idle state, so setDataSource can be
			// called again for the next audio message.
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		int pos = posPlaying;
		posPlaying = -1;

		// The position is saved before being cleared, so the row that was playing gets redrawn
		// with its play icon.
		notifyItemChanged(pos);
	}

	void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			// After release this player cannot be used again, so this belongs at the end of the
			// adapter's life.
			mediaPlayer.release();
		}
	}
}
