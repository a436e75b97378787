/*
 * Shows one chat conversation with a device, a user or a group, and lets the user send text and
 * press-and-hold voice messages. onCreate reads the participant from the intent extras into a
 * MessageParticipant. onResume registers on the Otto bus and starts loading by requesting either
 * the group chats or the current user. The onGetUser reply resolves the device record when needed
 * and then calls fetchMessages, and TokkService results come back as bus events that fill the
 * MessageAdapter and redraw the banner. A local broadcast forces a reload, and drafts are restored
 * in onStart and saved in onStop, keyed by participant id.
 */
package com.ralsato.ui.tokk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ralsato.AppPreferencesManager;
import com.ralsato.DateTimeService;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.model.tokk.Chat;
import com.ralsato.service.DeviceService;
import com.ralsato.service.TokkService;
import com.ralsato.service.UserService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.service.event.TokkEvent;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.BaseActivity;
import com.ralsato.util.GpsUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

import timber.log.Timber;

public class TokkMessageActivity extends BaseActivity {
    /**
     * Local broadcast action; while the activity is resumed, any intent with it clears the list
     * and refetches messages through receiver.
     */
    public static final String ACTION_MESSAGES_REFRESH = "com.ralsato.action.messages.refresh";
    /**
     * Request code passed to requestPermissions for RECORD_AUDIO and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_RECORDING_PERMISSION = 101;
    /**
     * Int extra holding a TokkService.Participant value; a missing or unrecognised value is
     * treated as DEVICE.
     */
    public static final String EXTRA_PARTICIPANT_TYPE = "ParticipantType";
    /**
     * Int extra for the participant id; the default -1 makes onCreate return before it touches the
     * record button or the loading state.
     */
    public static final String EXTRA_PARTICIPANT_ID = "ParticipantId";
    public static final String EXTRA_PARTICIPANT_NAME = "ParticipantName";
    /**
     * Boolean extra; when true, onResume fetches group chats and resets the participant list
     * instead of requesting the user.
     */
    public static final String EXTRA_UPDATE_GROUPS_LIST = "UpdateGroupsList";


    @BindView(R.id.tokk_messages_et)
    EditText messageEt;
    @BindView(R.id.tokk_messages_record_iv)
    AppCompatImageView record_iv;
    @BindView(R.id.tokk_messages_rv)
    RecyclerView messageRv;
    @BindView(R.id.recording_timer_tv)
    RecorderView timerTv;
    @Nullable
    @BindView(R.id.TextView_Title)
    TextView TextView_Title;
    @Nullable
    @BindView(R.id.TextView_GroupTitle)
    TextView TextView_GroupTitle;
    @BindView(R.id.LayoutWatchInfos)
    View LayoutWatchInfos;
    @BindView(R.id.LayoutChildTitle)
    View LayoutChildTitle;
    @BindView(R.id.LayoutGroupTitle)
    View LayoutGroupTitle;
    @BindView(R.id.TextView_GpsAddress)
    TextView TextView_GpsAddress;
    @BindView(R.id.TextView_GpsDate)
    TextView TextView_GpsDate;
    @BindView(R.id.TextView_GpsCity)
    TextView TextView_GpsCity;
    @BindView(R.id.ImageViewGroup)
    ImageView ImageViewGroup;
    @BindView(R.id.ImageViewToolBar)
    ImageView ImageViewToolBar;

    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Inject
    AppPreferencesManager appPreferencesManager;
    @Inject
    DateTimeService dateTimeService;
    @Inject
    Bus bus;
    @Inject
    SessionManager sessionManager;
    @Inject
    TokkService service;
    @Inject
    ImageManager imageManager;
    @Inject
    DeviceService deviceService;
    @Inject
    UserService userService;
    @Inject
    SettingsApiV2 settingsApiV2;

    /**
     * Device list captured on each onResume and passed on to the message center as an array.
     */
    List<Device> devices;

    private MediaRecorder mediaRecorder;
    private MessageAdapter messageAdapter;
    /**
     * Set in onResume, so the banner's relative GPS time is measured against the moment of the
     * last resume, not the current time.
     */
    private Date theCurrentTime;
    private Device theDevice;
    /**
     * Signed-in user's id from onGetUser, -1 until then; setupUI copies the value into each new
     * adapter at construction.
     */
    private int userId = -1;
    private TokkService.Participant mParticipantType;
    private MessageParticipant mMessageParticipant;

    private LinearLayoutManager layoutManager;
    /**
     * Wall-clock time at which start() succeeded; stopAudioRecording uploads only when more than
     * 1000 ms have passed since then.
     */
    private long recordingStart;
    /**
     * Guards stop and release in stopAudioRecording and onDestroy, so the recorder is stopped at
     * most once per recording.
     */
    private boolean isRecording;
    private File file;
    private Menu mMenu;
    /**
     * Set true in onPause and false in onResume; a true value on resume means the screen is
     * returning from a pause, so the stale message list is cleared first.
     */
    private boolean mbForeGround = false;
    /**
     * Cleared once the matching group wrapper is handled in onNewMessageThread, so the group
     * refresh only runs until its first matching reply.
     */
    private boolean mUpdateGroupsList = false;
    /**
     * Created during construction on the activity's main thread, so delayed posts run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Wraps getDeviceMessage so that demo mode can post it with a 1500 ms delay.
     */
    private final Runnable getDeviceMessageRunnable = new Runnable() {
        public void run() {
            getDeviceMessage();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tokk_message);

        // Starts false so the first onResume does not clear a list that was never filled.
        mbForeGround = false;
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        List<Chat> participants = new ArrayList<>();

        // Refreshes images only when the manager holds none.
        if (imageManager.getCount() <= 0)
            imageManager.updateAll(false);

        // A wrapper already held by the service lets the title and adapter be set up before any
        // reply arrives.
        ChatWrapper wrapper = service.getChatWrapper();
        int id = getIntent().getIntExtra(EXTRA_PARTICIPANT_ID, -1);
        mParticipantType = TokkService.Participant.DEVICE;
        // Only an exact USER or GROUP value changes the type; any other value leaves DEVICE.
        int iParticipant = getIntent().getIntExtra(EXTRA_PARTICIPANT_TYPE, TokkService.Participant.DEVICE.getValue());
        if (iParticipant == TokkService.Participant.USER.getValue())
            mParticipantType = TokkService.Participant.USER;
        else if (iParticipant == TokkService.Participant.GROUP.getValue())
            mParticipantType = TokkService.Participant.GROUP;

        if (wrapper != null) {
            setupUI(wrapper);
            // When no wrapper is cached, participants stays an empty list, so MessageParticipant
            // is not given null here.
            participants = wrapper.participantsList;
        }

        // Placeholder name, used until the intent extra or a device lookup supplies one.
        String name = "???";
        if (getIntent().hasExtra(EXTRA_PARTICIPANT_NAME))
            name = getIntent().getStringExtra(EXTRA_PARTICIPANT_NAME);

        if (getIntent().hasExtra(EXTRA_UPDATE_GROUPS_LIST))
            mUpdateGroupsList = getIntent().getBooleanExtra(EXTRA_UPDATE_GROUPS_LIST, false);

        mMessageParticipant = new MessageParticipant(mParticipantType, name, id, participants);
        // Without an id, the method ends here: the record button is left as it is and no loading
        // state is shown.
        if (id == -1)
            return;
        // Voice recording is hidden while demo mode runs.
        record_iv.setVisibility(DemoManager.INSTANCE.isDemoModeRunning() ? View.GONE : View.VISIBLE);
        // Hides the list and shows the spinner until newMessages calls showLoading(false).
        showLoading(true);
    }

    //region Otto events
    @Subscribe
    public void onGetUser(UserEvent.Get event) {
        // A missing user or an error ends the loading state with a toast, and no messages are
        // fetched.
        if (event.user == null || event.error != null) {
            showLoading(false);
            Timber.e("Error when getting user infos");
            Toast.makeText(this, getString(R.string.tokk_loading_error), Toast.LENGTH_LONG).show();
        } else {
            // The user id is stored before any fetch, so the flow that follows can rely on it.
            userId = event.user.getId();
            // Outside demo mode the fetch runs at once; in demo mode it is posted with a 1500 ms
            // delay through mHandler.
            if (!DemoManager.INSTANCE.isDemoModeRunning())
                getDeviceMessage();
            else
                mHandler.postDelayed(getDeviceMessageRunnable, 1500);

        }
    }

    private void getDeviceMessage() {
        // Only device chats need the device record first, to fill the banner; users and groups go
        // straight to fetchMessages.
        if (mMessageParticipant.geParticipantType() == TokkService.Participant.DEVICE) {
            boolean bFound = false;
            List<Device> list = deviceService.getListDevices();
            // Searches the cached device list first; a match sets the name and banner and fetches
            // messages without a separate device request.
            if (mMessageParticipant.getId() != -1 && list != null && list.size() > 0) {
                for (Device device: list) {
                    // getId() is compared with compareTo, so a result of 0 means the ids are
                    // equal.
                    if (device.getId().compareTo(mMessageParticipant.getId()) == 0) {
                        theDevice = device;
                        mMessageParticipant.setName(device.getFirstName());
                        bFound = true;
                        updateBanner(device);
                        fetchMessages();
                        break;
                    }
                }
            }
            // When there is no match, an empty list or no list, the device is requested from
            // DeviceService, and onGetDevice continues the flow when its event arrives.
            if (!bFound)
                deviceService.getDevice(mMessageParticipant.getId());
        } else
            fetchMessages();
    }

    @Subscribe
    public void onGetDevice(DeviceEvent.Get event) {
        // The field is assigned even when the event carries null, but only a non-null device goes
        // on to the banner and message fetch.
        theDevice = event.theDevice;
        if (theDevice != null) {
            mMessageParticipant.setName(theDevice.getFirstName());
            updateBanner(theDevice);
            // Shows the spinner again, since a fetch follows.
            showLoading(true);
            fetchMessages();
        }
    }

    @Subscribe
    public void onAvatarRetrieved(TokkEvent.AvatarRetrieved2 event) {
        // Caches a user photo only when retrieval succeeded and returned a bitmap.
        if(event.isSuccess && event.bitmap != null)
            imageManager.addUserPhoto(event.id, event.bitmap);
    }

    @Subscribe
    public void onNewMessageThread(TokkEvent.NewChats event) {
        Timber.i("-> onNewMessageThread()");
        ChatWrapper wrapper = event.chatWrapper;
        // A wrapper that carries a bitmap is treated only as an avatar update: the photo is stored
        // for the first participant whose name matches ignoring case, the list redraws, and the
        // method returns before any chat setup.
        if (wrapper.bitmap != null && wrapper.bitmap.size() > 0) {
            for (Chat chat : mMessageParticipant.mParticipantsList ) {
                if (chat.name.equalsIgnoreCase(wrapper.name)) {
                    imageManager.addUserPhoto(wrapper.id, wrapper.bitmap.get(0));
                    messageAdapter.datasHasChanged();
                    break;
                }
            }
            if (mMessageParticipant.mParticipantType == TokkService.Participant.GROUP)
                updateBanner(mMessageParticipant);
            return;
        }
        // Only a wrapper whose type and id both match this screen's participant becomes the
        // current chat; any other wrapper only redraws the banner when this screen shows a group.
        if (wrapper.type == mMessageParticipant.mParticipantType.getValue() && wrapper.id == mMessageParticipant.getId()) {
            service.setChatWrapper(wrapper);
            messageRv.setVisibility(View.VISIBLE);
            setupUI(wrapper);
            // On a requested group refresh, the wrapper's member list replaces the empty list set
            // in onResume, and the flag is cleared so later wrappers do not repeat this.
            if (mUpdateGroupsList && wrapper.type == TokkService.Participant.GROUP.getValue()) {
                mUpdateGroupsList = false;
                mMessageParticipant.setParticipantsList(wrapper.participantsList);
                service.fetchDetails();
                // On this path onResume did not request the user, so this call is what leads to
                // onGetUser and the message fetch.
                userService.get();
            }

        } else if (mMessageParticipant.mParticipantType == TokkService.Participant.GROUP) {
            updateBanner(mMessageParticipant);
        }
    }

    @OnClick(R.id.tokk_messages_send_iv)
    public void sendMessage() {
        // Trimmed text; blank input sends nothing, and the field is cleared only in onMessageSent
        // after a successful send.
        final String message = messageEt.getText().toString().trim();
        if (message.length() > 0) {
            service.sendMessage(this, 1, message);
            Timber.i("sendMessage()->");
        }
    }
    //endregion

    //region UI
    private void setupUI(ChatWrapper wrapper) {
        // Each call builds a new adapter, so messages held by the previous adapter disappear until
        // the next fetch.
        TextView_Title.setText(wrapper.name);
        // userId and the participant type are copied at construction, so a later onGetUser does
        // not change this adapter's user id.
        messageAdapter = new MessageAdapter(this, sessionManager, imageManager, dateTimeService, userId, mParticipantType.getValue());
        // The first bitmap in the wrapper, if there is one, becomes the avatar shown in the
        // adapter.
        if (wrapper.bitmap.size() > 0) {
            messageAdapter.setChildAvatar(wrapper.bitmap.get(0));
        }

        messageRv.setAdapter(messageAdapter);
        layoutManager = new LinearLayoutManager(this);
        // With a reversed layout, position 0 is drawn at the bottom, which is why newMessages
        // scrolls to 0.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        messageRv.setLayoutManager(layoutManager);

        // When this is called from onCreate, mMessageParticipant is not yet assigned, so the user
        // avatar is only set on later calls.
        if (mMessageParticipant != null && mMessageParticipant.mParticipantType == TokkService.Participant.USER) {
            android.widget.ImageView imageViewChild = findViewById(R.id.ImageViewChild);
            if (imageViewChild != null) {
                Bitmap bitmap = imageManager.getUserPhoto(mMessageParticipant.getId());
                if (bitmap != null) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundedBitmapDrawable.setCircular(true);
                    imageViewChild.setImageDrawable(roundedBitmapDrawable);
                }
            }
        }
    }

    /**
     * Device banner: shows the child title and watch info, hides the group title, and fills in the
     * avatar, GPS age and address.
     */
    private void updateBanner(Device device) {
        TextView_Title.setText(device.getFirstName());
        LayoutChildTitle.setVisibility(View.VISIBLE);
        LayoutGroupTitle.setVisibility(View.GONE);
        LayoutWatchInfos.setVisibility(View.VISIBLE);
        android.widget.ImageView imageViewChild = findViewById(R.id.ImageViewChild);
        if (imageViewChild != null) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageManager.getImage(device.getId()));
            roundedBitmapDrawable.setCircular(true);
            imageViewChild.setImageDrawable(roundedBitmapDrawable);
        }

        String sTime = "";
        // With no GPS date, the time text is left blank.
        if (device.getGpsDate() != null)
            sTime = String.valueOf(getRelativeTime(device.getGpsDate()));
        TextView_GpsDate.setText(sTime);
        GpsUtil.DeviceAddress deviceAddress = new GpsUtil.DeviceAddress();
        // Fills deviceAddress in place from the coordinates; any part that comes back empty is
        // shown as blank text.
        GpsUtil.getAddressFromLocation(this, deviceAddress, device.getLatitude(), device.getLongitude());
        String address = "";
        String city = "";
        if (!TextUtils.isEmpty(deviceAddress.getAddress()))
            address = deviceAddress.getAddress();
        if (!TextUtils.isEmpty(deviceAddress.getCity()))
            city = deviceAddress.getCity();
        TextView_GpsAddress.setText(address);
        TextView_GpsCity.setText(city);
    }

    /**
     * Group banner: hides the device details and draws one round avatar per participant in the
     * list.
     */
    private void updateBanner(MessageParticipant messageParticipant) {
        if (messageParticipant != null) {
            if (ImageViewToolBar != null)
                ImageViewToolBar.setVisibility(View.GONE);
            if (ImageViewGroup != null)
                ImageViewGroup.setVisibility(View.VISIBLE);
            LayoutChildTitle.setVisibility(View.GONE);
            LayoutGroupTitle.setVisibility(View.VISIBLE);
            LayoutWatchInfos.setVisibility(View.GONE);
            TextView_GroupTitle.setText(messageParticipant.mName);
            if (messageParticipant.mParticipantsList != null) {
                LinearLayout container = LayoutGroupTitle.findViewById(R.id.childs_container);
                // Cleared first so that repeated calls, one per retrieval or chat event, do not
                // stack duplicate avatars.
                container.removeAllViews();
                int nIndex = 0;
                for (Chat chat : messageParticipant.mParticipantsList) {
                    // The first avatar uses view_group and every later one uses view_group2.
                    int iLayout = R.layout.view_group;
                    if (container.getChildCount() > 0)
                        iLayout = R.layout.view_group2;
                    View v = getLayoutInflater().inflate(iLayout, container, false);
                    if (v != null) {
                        Bitmap bitmap = null;
                        // type 2 is a device (watch), type 1 a user
                        if (chat.type == TokkService.Participant.DEVICE.getValue())
                            bitmap = imageManager.getImage(chat.id);
                        else if (chat.type == TokkService.Participant.USER.getValue())
                            bitmap = imageManager.getUserPhoto(chat.id);
                        // Falls back to the ic_boy drawable when no photo is cached or the chat
                        // type is neither device nor user.
                        if (bitmap == null)
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_boy);
                        if (bitmap != null) {
                            if (bitmap == null)
                                continue;
                            android.widget.ImageView imageViewChild = v.findViewById(R.id.photo);
                            imageViewChild.setVisibility(View.VISIBLE);
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                            roundedBitmapDrawable.setCircular(true);
                            imageViewChild.setImageDrawable(roundedBitmapDrawable);
                            // Elevation grows with the index while each view is inserted at
                            // position 0, so later participants come first and sit above earlier
                            // ones: chats A, B, C end up ordered C (2), B (1), A (0).
                            ViewCompat.setElevation(v, nIndex);
                            container.addView(v, 0);
                            nIndex++;
                        }
                    }
                }
            }
        }
    }

    //endregion

    //region recording

    public void startAudioRecording() {
        // A new recorder for each recording; stopAudioRecording or onDestroy releases it.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        // Output goes to the cache directory under a name built from the current minutes, seconds
        // and fraction of a second.
        file = new File(getCacheDir() + File.separator + DateTime.now().toString("mm:ss:SS"));
        mediaRecorder.setOutputFile(file.getPath());

        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Records 8 kHz mono AAC in a 3GP container, capped at 15000 ms.
        mediaRecorder.setAudioSamplingRate(8000);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setMaxDuration(15000);

        try {
            mediaRecorder.prepare();
            // When the 15 s cap is reached, the recording is stopped (and uploaded) as if the
            // button had been released, and a toast is shown.
            mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

                    stopAudioRecording();
                    Toast.makeText(TokkMessageActivity.this, R.string.message_record_limit_reached, Toast.LENGTH_LONG).show();
                }
            });
            Timber.tag("Recording").d("prepared");
        } catch (IllegalStateException | IOException e) {
            Timber.tag("Recording").e("prepare() failed " + e.getMessage());
        }

        // The timer replaces the text field while recording, and any typed text is discarded.
        timerTv.setVisibility(View.VISIBLE);
        timerTv.startTimer();
        messageEt.setVisibility(View.GONE);
        messageEt.setText("");

        try {
            mediaRecorder.start();
            // Set only when start() succeeds.
            recordingStart = System.currentTimeMillis();
            Timber.tag("Recording").d("started");
        } catch (IllegalStateException e) {
            Timber.tag("Recording").e("start() failed " + e.getMessage());
        }

        // Set whether or not start() succeeded; if stop() later throws, stopAudioRecording's catch
        // deletes the file.
        isRecording = true;
    }

    public void stopAudioRecording() {
        // The guard makes a second call harmless, for example the button release that follows a
        // max-duration stop.
        if (isRecording) {
            try {
                mediaRecorder.stop();
                Timber.tag("recording").d("stopping");
                // Recordings of 1000 ms or less are not uploaded: a 600 ms tap sends nothing,
                // while a 2500 ms hold uploads the file.
                long elapsedTime = System.currentTimeMillis() - recordingStart;
                if (elapsedTime > 1000)
                    service.upload(file.getPath(), this);
            } catch (Exception e) {
                // Any exception from stop() or from the upload call leads to deleting the file.
                if (file.delete())
                    Timber.tag("Recording").d("Recording aborted");
            }

            // Released after every attempt, so a recorder is never reused.
            mediaRecorder.release();
            messageEt.setVisibility(View.VISIBLE);
            timerTv.setVisibility(View.GONE);
            timerTv.stopTimer();
            isRecording = false;
        }
    }
    //endregion

    private CharSequence getRelativeTime(Date gpsDate) {
        // Relative span from the GPS fix to theCurrentTime, with a minimum resolution of 0 ms and
        // abbreviated units; a fix taken 5 minutes before the last resume reads as five minutes
        // ago.
        return DateUtils.getRelativeTimeSpanString(gpsDate.getTime(), theCurrentTime.getTime(), 0, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_RECORDING_PERMISSION:
                // A denial only shows a toast, and recording starts only on a later press once the
                // permission is granted.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "We need the recording permission to send audio messages", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @OnTouch(R.id.tokk_messages_record_iv)
    public boolean onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without the permission, the press only asks for it and consumes the event.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, REQUEST_RECORDING_PERMISSION);
                    return true;
                }
                startAudioRecording();
                break;
            // Releasing the button stops the recording and uploads it if it lasted more than a
            // second.
            case MotionEvent.ACTION_UP:
                Timber.tag("Recording").d("Recording", "Stopping");
                stopAudioRecording();
                break;
        }

        // Returns true for every action, so this view keeps receiving the rest of the touch
        // gesture.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the draft saved for this participant id; onStop writes it or removes it.
        final String message = appPreferencesManager.getSavedDraftMessage().get(mMessageParticipant.getId());
        if (message != null && !message.isEmpty()) {
            messageEt.setText(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events are not delivered here while the screen is
        // paused.
        bus.register(this);
        // Fixes the reference time that the banner uses for the relative GPS age.
        theCurrentTime = new Date();
        if (mMenu != null)
            CheckNotificationsCounter(mMenu);
        devices = deviceService.getListDevices();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ACTION_MESSAGES_REFRESH));

        // When returning from a pause, the old list is cleared before reloading.
        if (mbForeGround) {
            if (messageRv != null) {
                messageRv.removeAllViews();
                if (messageAdapter != null) {
                    messageAdapter.clearAll();
                    messageRv.setAdapter(messageAdapter);
                }
            }
        }

        mbForeGround = false;
        // Exactly one path starts loading: group chats, whose reply reaches onNewMessageThread, or
        // the user, whose reply reaches onGetUser and then the message fetch.
        if (mUpdateGroupsList) {
            mMessageParticipant.setParticipantsList(new ArrayList<>());
            service.fetchGroupChats();

        } else
            userService.get();

    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Marks the pause so that the next onResume clears the list.
        mbForeGround = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Empty text removes any stored draft rather than saving an empty one.
        if (messageEt != null) {
            if (messageEt.getText().toString().isEmpty())
                appPreferencesManager.removeDraftMessage(mMessageParticipant.getId());
            else
                appPreferencesManager.saveDraftMessage(mMessageParticipant.getId(), messageEt.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recorder still running is released without calling stop() and without an upload.
        if (isRecording) {
            mediaRecorder.release();
            isRecording = false;
        }
        // Frees the audio playback resources held by the adapter.
        if (messageAdapter != null)
            messageAdapter.releaseMediaPlayer();
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only reloads while the screen is
     * resumed.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Received messages updates");
            if (messageRv != null) {
                // Views and adapter data are cleared before the fetch, so the refreshed list does
                // not mix with old entries.
                messageRv.removeAllViews();
                if (messageAdapter != null) {
                    messageAdapter.clearAll();
                    messageRv.setAdapter(messageAdapter);
                }
            }
            fetchMessages();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that onResume and onGetEvents can update the notification badge later.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.map, menu);
        if (menu != null) {
            final MenuItem menuItem = menu.findItem(R.id.action_message_center);
            if (menuItem != null) {
                View actionView = menuItem.getActionView();
                // Clicks on a custom action view do not reach onOptionsItemSelected on their own,
                // so they are forwarded here.
                actionView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onOptionsItemSelected(menuItem);
                    }
                });
            }
        }
        CheckNotificationsCounter(mMenu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_message_center) {
            Intent overviewIntent = new Intent(this, MessageCenterActivity.class);
            if (devices != null) {
                // Devices are passed as a Serializable Device array; when no list has been
                // captured, the extra is left out.
                overviewIntent.putExtra(MessageCenterFragment.EXTRA_DEVICES, (Serializable) devices.toArray(new Device[devices.size()]));
            }
            startActivity(overviewIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onGetEvents(MessageCenterEvent.GetEvents response) {
        if (response.response.isSuccessfull()) {
            int nCount = 0;
            // A response without a count payload shows zero.
            if (response.eventCount.data != null) {
                nCount = response.eventCount.data.getCount();
            }
            updateNotificationsCounter(mMenu, nCount);
        }
    }

    @Subscribe
    public void onMessageSent(TokkEvent.MessageSent messages) {
        Timber.i("-> onMessageSent()" + messages.isSuccess);
        if (messages.isSuccess) {
            // The sent data is shown at once, a full fetch follows, and the text field is cleared
            // only on success.
            messageAdapter.update(messages.messages.data);
            fetchMessages();
            messageEt.setText("");
        } else {
            Toast.makeText(this, getString(R.string.tokk_sending_error), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onAvatarRetrieved(TokkEvent.AvatarRetrieved event) {
        if (event.isSuccess) {
            // Avatars are handed to the adapter only when retrieval succeeded.
            messageAdapter.setAvatars(event.bitmapSparseArray);
        }
    }

    @Subscribe
    public void newMessages(TokkEvent.MessagesRetrieved retrieved) {
        showLoading(false);
        // Hides the spinner, fills the adapter and scrolls to position 0, which is the bottom of
        // this reversed list.
        messageAdapter.update(retrieved.messageList);
        layoutManager.scrollToPosition(0);
        messageRv.setVisibility(View.VISIBLE);
        if (mMessageParticipant.mParticipantType == TokkService.Participant.GROUP)
            updateBanner(mMessageParticipant);
    }

    @Subscribe
    public void playAudio(TokkEvent.AudioDownloaded audio) {
    }

    private void showLoading(Boolean show) {
        // The empty-state view is hidden in both cases; show only switches between the spinner and
        // the list.
        TextView empty = findViewById(R.id.empty);
        ProgressBar progressBar = findViewById(R.id.pb_loading);
        if (empty != null)
            empty.setVisibility(View.GONE);
        messageRv.setVisibility(show ? View.GONE : View.VISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void fetchMessages() {
        // Each fetch uses the participant's current name, which a device lookup may have replaced.
        service.fetchMessagesFromParticipant(mMessageParticipant.geParticipantType(), mMessageParticipant.getId(), mMessageParticipant.getName());
    }

    /**
     * Holds the chat's type, display name, id and group member list; after construction, only the
     * name and the list change.
     */
    class MessageParticipant {
        /**
         * This DEVICE default is always overwritten by the constructor.
         */
        private TokkService.Participant mParticipantType = TokkService.Participant.DEVICE;
        private String mName;
        private int mId;
        private List<Chat> mParticipantsList;

        MessageParticipant (TokkService.Participant  type,  String name,  int id,   List<Chat>  list) {
            mParticipantType = type;
            mName = name;
            mId = id;
            mParticipantsList = list;
        }

        public TokkService.Participant geParticipantType() {
            return mParticipantType;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public int getId() {
            return mId;
        }

        public List<Chat> getParticipantsList() {
            return mParticipantsList;
        }

        public void setParticipantsList(List<Chat> list) {
            mParticipantsList = list;
        }
    }
}
