/*
 * Shows the SMS conversation for one device, polls the server for new messages while the fragment
 * is resumed, and sends what the user types. onResume sets mVisible and calls getAllMessages; each
 * response or error posts getAllMessagesevents on mHandler to run again after UPDATE_DELAY, and
 * onPause clears the flag and removes the pending post so the loop stops. Each fetched list is
 * kept unfiltered in mMessages, while the adapter receives a filtered copy without sender-less
 * command messages. Avatars are fetched per user id and cached in userImages, and each row's
 * ImageView tag records which user it currently shows so that late results land only on the right
 * row.
 */
package com.ralsato.ui.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.makeramen.RoundedImageView;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.MessageApi;
import com.ralsato.api.v2.UserApi;
import com.ralsato.model.Device;
import com.ralsato.model.Message;
import com.ralsato.model.User;
import com.ralsato.ui.BaseFragment;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class MessageFragment extends BaseFragment {
  private static final String LOG_TAG = MessageFragment.class.getName();
  private static final String ARG_DEVICE = "mDevice";
  /**
   * Milliseconds between the end of one fetch, successful or not, and the start of the next.
   */
  private static final int UPDATE_DELAY = 10000;

  @BindView(R.id.char_count) TextView txtCharCount;
  @BindView(R.id.text_message) EditText txtMessage;
  @BindView(R.id.send_button) ImageButton btnSend;
  @BindView(R.id.toolbar) Toolbar toolbar;

  private MessageAdapter adapter;
  private Device mDevice;
  private User user;
  private Handler mHandler = new Handler();
  /**
   * Set to true only in onResume and cleared in onPause, onStop and onDestroyView; getAllMessages
   * checks it before starting a fetch, before applying a result and before rescheduling.
   */
  private boolean mVisible = false;
  private List<Message> mMessages;
  /**
   * Matching is a case-sensitive substring test, so a sender-less message such as "please
   * SEND_LOCATION" counts as a command and is hidden from the list.
   */
  private String [] smsCommands = {
          "TOKKNEW",
          "TOKKUPDATE",
          "UPDATE_CONTACTS",
          "SEND_LOCATION",
          "UPDATE_TOKEN",
          "UPDATE_SETTINGS",
          "START_EMERGENCY",
          "STOP_EMERGENCY",
          "SYNC_SETTINGS",
          "SYNC_CONTACTS",
          "SEND_STATUS",
          "ENGR_MODE",
          "ACTIVATION_CODE",
          "SHOW_CODE",
          "POWER_OFF",
          "UPDATE_FIRMWARE",
          "MESSAGE",
          "RESET_DEVICE"
  };
  private ListView mListView;
  /**
   * Avatar bitmaps keyed by user id; entries are only added, so each user's image is downloaded at
   * most once after a successful decode.
   */
  private Map<Integer, Bitmap> userImages;

  @Inject MessageApi messageApi;
  @Inject SessionManager sessionManager;
  @Inject UserApi userApi;

  /**
   * The device is stored as a Serializable argument, and onCreate reads it back from
   * getArguments(), so the fragment needs these arguments before onCreate runs.
   */
  public static MessageFragment newInstance(Device device) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_DEVICE, device);
    MessageFragment fragment = new MessageFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Remove messages that aren't from a human.  "System" messages the app doesn't care about seeing.
   * These normally show up as having no from and a body that is a command. Like, UPDATE_TOKEN
   * @param messages to be filtered
   * @return only messages from "humans" or system messages that are not a command
   */
  private List<Message> filterMessages(List<Message> messages) {
    List<Message> filtered = new LinkedList<>();
    for (Message message : messages) {
      // A null or empty sender marks a system message; one with empty text is dropped outright,
      // and one with text is kept only if no command matches.
      if (TextUtils.isEmpty(message.getMessageFrom())) {
        if (!TextUtils.isEmpty(message.getMessageText())) {
          boolean isCommand = false;
          for (String command : smsCommands){
            if (message.getMessageText().contains(command)) {
              isCommand = true;
              break;
            }
          }
          if (!isCommand) {
            filtered.add(message);
          }
        }
      } else {
        // Any message with a sender is kept, even if its text contains a command word.
        filtered.add(message);
      }
    }

    return filtered;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    user = sessionManager.getUser();
    mDevice = (Device) getArguments().get(ARG_DEVICE);
    mMessages = new LinkedList<>();
    // mMessages is empty at this point, so the adapter starts out empty; it holds its own list
    // from filterMessages, and later updates go through adapter.clear/addAll.
    adapter = new MessageAdapter(filterMessages(mMessages));
    userImages = new HashMap<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_message, container, false);
    // Binding must come before the toolbar and txtCharCount are used below.
    ButterKnife.bind(this, rootView);

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    // The host is assumed to be an AppCompatActivity; the title is built from the device's first
    // name.
    activity.setSupportActionBar(toolbar);

    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
      activity.getSupportActionBar().setTitle(getString(R.string.title_activity_message, mDevice.getFirstName()));
    }

    mListView = (ListView) rootView.findViewById(R.id.message_list);
    mListView.setAdapter(adapter);

    // The counter starts at zero out of the max_message_length resource.
    txtCharCount.setText(String.format("%d/%d", 0, getResources().getInteger(R.integer.max_message_length)));

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    mVisible = false;
    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    mVisible = false;
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    mVisible = true;
    getAllMessages();
  }

  @Override
  public void onPause() {
    mVisible = false;
    // Removing the pending post stops the poll loop; a request already in flight still returns,
    // but with mVisible false its result is neither applied nor rescheduled.
    mHandler.removeCallbacks(getAllMessagesevents);
    super.onPause();
  }

  @OnClick(R.id.send_button)
  public void handleSendButton(View view) {
    // The text is read before the field is cleared; clearing it fires handleTextChanged, which
    // resets the counter and disables the send button.
    final String message = txtMessage.getText().toString();
    txtMessage.setText("");

    // The request runs on a new thread and its result is observed on the main thread; success is
    // only logged, and an error finishes the host activity.
    messageApi.sendSms(mDevice.getId(), Collections.singletonMap("Message", message))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(r -> {
              Timber.d("Message sent");
            }, t -> {
              getActivity().finish();
            });
    // Replaces any pending poll with a refresh two seconds from now, so a sent message appears
    // sooner than the ten-second cycle would show it.
    mHandler.removeCallbacks(getAllMessagesevents);
    mHandler.postDelayed(getAllMessagesevents, 2000);
  }

  @OnTextChanged(R.id.text_message)
  public void handleTextChanged(CharSequence text) {
    String string = txtMessage.getText().toString();
    // For a 12-character draft the counter reads "12/" followed by max_message_length; the button
    // is enabled, with the green icon, only while at least one character is present.
    txtCharCount.setText(String.format("%d/%d", string.length(), getResources().getInteger(R.integer.max_message_length)));

    if (string.length() > 0) {
      btnSend.setEnabled(true);
      btnSend.setImageResource(R.drawable.ic_send_green_36dp);
    } else {
      btnSend.setEnabled(false);
      btnSend.setImageResource(R.drawable.ic_send_lightgray_36dp);
    }
  }

  private void getAllMessages() {
    if (mVisible) {
      Timber.i("Refresh messages list");

      messageApi.getSmsMessages(mDevice.getId())
              .subscribeOn(Schedulers.newThread())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(response -> {
                if (response != null) {
                  // The response can arrive after onPause, so visibility is checked again before
                  // the lists are replaced.
                  if (mVisible) {
                    mMessages.clear();
                    mMessages.addAll(response);
                    // mMessages keeps the unfiltered response. The adapter is refilled with a
                    // freshly filtered copy each time.
                    adapter.clear();
                    adapter.addAll(filterMessages(mMessages));
                    adapter.notifyDataSetChanged();
                  }
                }
                if (mVisible) {
                  // Removing before posting keeps at most one pending poll, even when the send
                  // button has already scheduled one.
                  mHandler.removeCallbacks(getAllMessagesevents);
                  mHandler.postDelayed(getAllMessagesevents, UPDATE_DELAY);
                }
              }, t -> {
                Timber.e(t, "Unable to load messages");
                if (mVisible) {
                  mHandler.removeCallbacks(getAllMessagesevents);
                  mHandler.postDelayed(getAllMessagesevents, UPDATE_DELAY);
                }
              });
    }
  }

  /**
   * One shared Runnable instance, so that removeCallbacks matches the exact object that was
   * posted.
   */
  private final Runnable getAllMessagesevents = this::getAllMessages;

  /**
   * Resource id 0 is passed because getView inflates message_row_item itself instead of relying on
   * ArrayAdapter's default views.
   */
  private class MessageAdapter extends ArrayAdapter<Message> {
    public MessageAdapter(List<Message> messages) {
      super(getActivity(), 0, messages);
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
      View view = convertView;
      ViewHolder holder;

      if (view == null) {
        view = getActivity().getLayoutInflater().inflate(R.layout.message_row_item, null);
        // Create View Holder to hold these views so future iterations don't have to findViewById() 
        holder = new ViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }

      // getItem reads the adapter's own filtered list, not mMessages.
      Message message = getItem(position);

      if (message != null) {
        // A message with no sender is labelled as sent by "me".
        if (TextUtils.isEmpty(message.getMessageFrom())) {
          holder.txtFrom.setText(getResources().getString(R.string.message_from, getResources().getString(R.string.me)));
        } else {
          holder.txtFrom.setText(getResources().getString(R.string.message_from, message.getMessageFrom()));
        }

        holder.txtMessage.setText(message.getMessageText());
        // Time is shown relative to now in abbreviated form; a minimum resolution of 0 allows
        // units down to seconds.
        holder.txtTime.setText(DateUtils.getRelativeTimeSpanString(message.getCreated().getTime(), new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_RELATIVE));

        if (message.getUserId() != null) {
          loadUserImage(holder, message.getUserId());
        } else {
          // Clearing the tag stops an avatar load started for the row's previous user from
          // replacing the placeholder.
          holder.imgUser.setTag(null);
          holder.imgUser.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera));
        }
      }

      return view;
    }
  }

  static class ViewHolder {
    @BindView(R.id.message_from) TextView txtFrom;
    @BindView(R.id.message_message) TextView txtMessage;
    @BindView(R.id.message_time) TextView txtTime;
    @BindView(R.id.user_image) RoundedImageView imgUser;

    public ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }

  private void loadUserImage(ViewHolder holder, final int userId) {
    // The tag is set before the cache check and the request, so callbacks can tell whether this
    // row still belongs to userId.
    holder.imgUser.setTag(userId);
    if (userImages.get(userId) != null) {
      holder.imgUser.setImageBitmap(userImages.get(userId));
      return;
    }

    userApi.getUserImage(userId, new ResponseCallback() {
      @Override
      public void success(Response response) {

        try {
          if (isAdded()) {
            Bitmap bitmap = BitmapFactory.decodeStream(response.getBody().in());
            // The row may have been reused for another user during the download; the bitmap is
            // cached either way, but it is only shown if the tag still matches.
            if (Integer.valueOf(userId).equals(holder.imgUser.getTag())) {
              holder.imgUser.setImageBitmap(bitmap);
            }
            userImages.put(userId, bitmap);
          }

        } catch (IOException e) {
          Timber.e("Unable to load user image: " + userId, e.getMessage());
        } catch (OutOfMemoryError e) {
          Timber.w("Out of memory loading photos." + e.getMessage());
        }
      }

      @Override
      public void failure(RetrofitError error) {
        Timber.e("failure to load user image: " + userId);
        // The placeholder is applied only while the fragment has an activity and the row still
        // shows this user.
        if (getActivity() != null && !isDetached()
                && Integer.valueOf(userId).equals(holder.imgUser.getTag())) {
          holder.imgUser.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera));
        }
      }
    });
  }
}
