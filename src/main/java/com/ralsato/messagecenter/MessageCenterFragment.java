/*
 * Lists the event log for one device, or for every device, and opens a chat thread or the map when
 * a row is tapped. newInstance stores the device id. onCreate reads it, requires the host to
 * implement Callback, and takes the device list from the intent or from DeviceService. onResume
 * registers for bus events and a local refresh broadcast, resets the unread counter, and, when
 * online, fetches chat participants and asks for the event log. Results arrive in the @Subscribe
 * handlers, which rebuild the adapter, request missing device images and show or hide the
 * clear-all button. Each load is bracketed by Callback.loading and Callback.ready.
 */
package com.ralsato.messagecenter;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.DateTimeService;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.TokkApi;
import com.ralsato.model.Device;
import com.ralsato.model.NotificationV2;
import com.ralsato.model.tokk.Chat;
import com.ralsato.model.tokk.ChatsDetails;
import com.ralsato.service.DeviceService;
import com.ralsato.service.MessageCenterService;
import com.ralsato.service.TokkService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.message.ConfirmationDialogFragment;
import com.ralsato.ui.tokk.TokkActivity;
import com.ralsato.ui.tokk.TokkMessageActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class MessageCenterFragment extends BaseFragment {

    /**
     * Bundle key for the device filter. onGetEventsLog treats a stored value of -1 as showing rows
     * for every device.
     */
    private static final String ARG_DEVICE_ID = "deviceId";
    /**
     * Intent extra read in onCreate, expected to hold a Device[]; the key is built from the
     * activity's class name.
     */
    public static final String EXTRA_DEVICES = MessageCenterActivity.class.getName() + ".theDevice";
    private static final String TAG = MessageCenterFragment.class.getName();

    /**
     * Created with the fragment and used for the delayed reload after an expired token or a demo
     * delete, and for the delayed ready call in demo mode.
     */
    private Handler mHandler = new Handler();
    /**
     * Device filter read from the arguments in onCreate; -1 keeps every dated notification.
     */
    private int deviceId;
    /**
     * Clear-all button; shown only when there are rows and at least one device is not a guest.
     */
    private FloatingActionButton deleteButton;
    private ListView listView;
    /**
     * Replaced by a new instance after each load and after delete-all, so code must read this
     * field at use time instead of keeping an old reference.
     */
    private NotificationAdapter adapter;

    /**
     * Injected fields, set by MessageCenterFragment$$InjectAdapter.injectMembers; they are null
     * until that has run.
     */
    @Inject
    DeviceService deviceService;

    @Inject
    MessageCenterService messageCenterService;

    @Inject
    DateTimeService dateTimeService;

    @Inject
    ImageManager imageManager;

    @Inject
    AppPreferencesManager preferencesManager;

    @Inject
    TokkApi tokkApi;

    @Inject
    TokkService service;

    /**
     * Chat participant lists filled by fetchTokkDetails. They stay null until that call succeeds,
     * and openParticipantMessageThread searches them in the order devices, users, groups.
     */
    private List<Chat> chatDevicesList = null;
    private List<Chat> chatUsersList = null;
    private List<ChatsDetails.ChatList.GroupChat> chatGroupsList = null;

    /**
     * Device id to bitmap, filled from DeviceEvent.GetImage. getView checks this map before asking
     * imageManager.
     */
    private Map<Integer, Bitmap> deviceImages;
    /**
     * Number of device image requests still unanswered; onGetDeviceImage refreshes the list once
     * it falls to zero.
     */
    private int imagesRequestedCount;
    /**
     * The host activity, set in onCreate and cleared in onDetach; every use checks for null so
     * that late async results skip a detached host.
     */
    private Callback callback;
    /**
     * Backing list of the adapter. ArrayAdapter keeps the list it is given, so adding to or
     * clearing this list changes what the adapter shows.
     */
    private List<NotificationV2> notifications;
    /**
     * Devices used for row names and for the primary-user check; they come from the intent extra
     * or, when that is missing or empty, from DeviceService.
     */
    private List<Device> devices;

    public MessageCenterFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments set here are restored by the framework when the fragment is recreated, so the
     * device filter survives configuration changes.
     */
    public static MessageCenterFragment newInstance(int deviceId) {
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE_ID, deviceId);
        MessageCenterFragment fragment = new MessageCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("MessageCenterFragment onCreate()");
        // Depends on the fragment having been created through newInstance, which is what sets the
        // arguments.
        deviceId = getArguments().getInt(ARG_DEVICE_ID);

        // Fails fast in onCreate if the host cannot receive loading and ready calls.
        if (!(getActivity() instanceof Callback)) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        } else {
            callback = (Callback) getActivity();
        }

        // The extra is cast to Device[]; Arrays.asList gives a fixed-size list view over that
        // array.
        if (getActivity().getIntent().hasExtra(EXTRA_DEVICES)) {
            Object[] list = (Object[]) getActivity().getIntent().getSerializableExtra(EXTRA_DEVICES);
            devices = Arrays.asList(((Device[])list));
        }

        // The list is created before the adapter because the adapter wraps this same list.
        notifications = new LinkedList<>();
        // This adapter receives devices as they are at this point, which is before the
        // DeviceService fallback below.
        adapter = new NotificationAdapter(notifications, devices, dateTimeService);
        deviceImages = new HashMap<>();
        imagesRequestedCount = 0;

        // This runs after the first adapter is built, so that adapter keeps the intent's list.
        // Adapters rebuilt in onGetEventsLog and onDeleteAll receive this list instead.
        if (devices == null || devices.size() == 0) {
            devices = deviceService.getListDevices();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);

        // toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Requires the host to be an AppCompatActivity so that the toolbar can become its action
        // bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.title_activity_notifications);
        }

        // The empty view is shown by ListView whenever the adapter has no rows.
        listView = view.findViewById(R.id.message_center_list);
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setOnItemClickListener(mOnItemClickListener);

        deleteButton = (FloatingActionButton) view.findViewById(R.id.message_center_clear_all);
        // Outside demo mode the button only opens a confirmation dialog; the actual delete starts
        // when its Confirmed event reaches onConfirmationClearAll.
        deleteButton.setOnClickListener(v -> {
            if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                ConfirmationDialogFragment.confirm().show(getFragmentManager(), "CONFIRMATION_DIALOG");
            } else {
                DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Registrations made here are undone in onPause, so events and broadcasts reach the
        // fragment only while it is resumed.
        super.onResume();
        registerForEvents();

        // A local broadcast with this action makes the receiver ask MessageCenterService for fresh
        // notifications.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                receiver,
                new IntentFilter("com.ralsato.action.messages.refresh"));

        // Opening the screen counts as having seen the notifications, so the stored counter and
        // the system notification are both cleared.
        preferencesManager.setLastNotificationsCounter(0); //reset counter
        clearAppBadge();

        // The button starts hidden on each resume; the load result or the offline check below
        // decides whether it shows again.
        deleteButton.hide();
        // When online, loading is signalled first. ready later comes from fetchTokkDetails' result
        // or error, or from an empty or failed event log.
        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
            if (callback != null) callback.loading();
            if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                fetchTokkDetails();
                messageCenterService.getEventsLog(); //get event logs from cloud
            } else {
                // Demo mode skips the participant fetch, so the ready call is posted after 1500 ms
                // instead.
                DemoManager.INSTANCE.getEventsLog();
                mHandler.postDelayed(EndOfAllMessagesEvents, 1500);
            }
        } else {
            // When offline no reload happens, so the rows already held from an earlier load decide
            // whether clearing is offered.
            if (notifications != null && notifications.size() > 0 && isPrimaryUser(devices)) {
                deleteButton.show();
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering mirrors onResume, so bus events and broadcasts stop while the fragment is
        // paused.
        super.onPause();
        unregisterForEvents();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that async results arriving after detach do not call into the old host.
        callback = null;
    }

    /**
     * The row's description is its key. contains() matches both the EVENT_LOG_ and the
     * NOTIFICATION_ forms of a key. Chat rows open a thread only when their first argument, the
     * participant name, is non-empty; leaving-now rows open the map only when they carry a device
     * id. Other keys do nothing.
     */
    protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NotificationV2 notification = adapter.getItem(position);
            String key = getNotificationKey(notification);
            Timber.i("Notification item clicked : " + key);

            if (!TextUtils.isEmpty(key)) {
                Integer deviceId = notification.getDeviceId();

                if (key.contains("TOKK_DIRECT_MESSAGE") || key.contains("TOKK_GROUP_MESSAGE")) {
                    if (notification.getArguments() != null && notification.getArguments().size() > 0
                        && !TextUtils.isEmpty(notification.getArguments().get(0))) {
                        openParticipantMessageThread(notification);
                    }
                } else if (key.contains("EVENT_LOG_LEAVING_NOW") && deviceId != null) {
                    // The device id is passed as an int extra so the map opens with that device
                    // selected.
                    Timber.i("Open Map for device " + deviceId);
                    Intent intent = new Intent(getActivity(), MapActivity.class);
                    intent.putExtra("com.ralsato.select_device", deviceId.intValue());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Finds the participant in additionalData.participantId by searching device chats, then user
     * chats, then group chats; the first match fixes the id and the type. A group match takes its
     * display name from the second argument when one exists. In demo mode a fixed device
     * participant is used without searching. If nothing matches, the chat list or a device thread
     * opens instead.
     */
    @SuppressLint("CheckResult")
    private void openParticipantMessageThread(NotificationV2 notification) {
        String participantName = notification.getArguments().get(0);
        int deviceId = -1;
        int participantID = -1;
        int participantType = -1;
        boolean participantFound = false;

        // Without additionalData there is no participant id, so nothing opens.
        if (notification.additionalData == null)
            return;

        Timber.i("openParticipantMessageThread( participantId:" + notification.additionalData.participantId
                + ", participantTypeId:" + notification.additionalData.participantTypeId
        );

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {

            // The lists are null until fetchTokkDetails has succeeded; in that case the search
            // finds nothing and the fallback below runs.
            if (chatDevicesList != null) {
                for (Chat chat : chatDevicesList) {
                    if (chat.id == notification.additionalData.participantId) {
                        participantID = notification.additionalData.participantId;
                        participantType = TokkService.Participant.DEVICE.getValue();
                        Timber.i("Open Tokk Message for device #" + participantID);
                        participantFound = true;
                        break;
                    }
                }
            }

            if (!participantFound && chatUsersList != null) {
                for (Chat chat : chatUsersList) {
                    if (chat.id == notification.additionalData.participantId) {
                        participantID = notification.additionalData.participantId;
                        participantType = TokkService.Participant.USER.getValue();
                        Timber.i("Open Tokk Message for user #" + participantID);
                        participantFound = true;
                        break;
                    }
                }
            }

            // Groups are searched only after devices and users, so an id that matches in an
            // earlier list is never treated as a group.
            if (!participantFound && chatGroupsList != null) {
                for (ChatsDetails.ChatList.GroupChat group : chatGroupsList) {
                    if (group.id == notification.additionalData.participantId) {
                        participantID = notification.additionalData.participantId;
                        participantType = TokkService.Participant.GROUP.getValue();
                        participantFound = true;

                        if (notification.getArguments() != null && notification.getArguments().size() >= 2) {
                            participantName = notification.getArguments().get(1);
                        }
                        Timber.i("Open Tokk Message for group #" + participantID);
                        break;
                    }
                }
            }
        } else {
            // Demo mode always opens the same device thread, whatever the notification holds.
            deviceId = 1000;
            participantID = deviceId;
            participantType = TokkService.Participant.DEVICE.getValue();
            participantFound = true;
        }

        Intent intent;
        // When no participant matched, a notification whose participantTypeId is DEVICE opens the
        // full chat list, with the device array attached when devices is set.
        if (!participantFound) {
            if (notification.additionalData.participantTypeId == TokkService.Participant.DEVICE.getValue()) {
                Timber.i("Open Tokk list");
                intent = new Intent(getActivity(), TokkActivity.class);
                if(devices != null) {
                    intent.putExtra("com.ralsato.service.extra.devices", (Serializable)devices.toArray(new Device[devices.size()]));
                }
            } else {
                // The fallback thread uses the notification's own device id as a DEVICE
                // participant. It ignores additionalData.participantId. Without a device id
                // nothing opens.
                if (notification.getDeviceId() == null)
                    return;
                deviceId = notification.getDeviceId();
                participantID = deviceId;
                participantType = TokkService.Participant.DEVICE.getValue();

                Timber.i("Open Tokk Message for #" + deviceId);
                intent = new Intent(getActivity(), TokkMessageActivity.class);
                intent.putExtra("ParticipantId", deviceId);
                intent.putExtra("ParticipantType", participantType);
                intent.putExtra("ParticipantName", participantName);
            }
        } else {
            // A matched participant opens its thread with the name from the first argument, or,
            // for groups, the second argument when present.
            Timber.i("Open Tokk Message thread #" + participantID);
            intent = new Intent(getActivity(), TokkMessageActivity.class);
            intent.putExtra("ParticipantId", participantID);
            intent.putExtra("ParticipantType", participantType);
            intent.putExtra("ParticipantName", participantName);

            // Group threads also get UpdateGroupsList set to true.
            if (participantType == TokkService.Participant.GROUP.getValue()) {
                intent.putExtra("UpdateGroupsList", true);
            }
        }

        startActivity(intent);
    }

    /**
     * Reloads the event log. It is posted after an expired-token failure and, in demo mode, after
     * delete-all.
     */
    private final Runnable getAllMessagesEvents = new Runnable() {
        public void run() {
            if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                messageCenterService.getEventsLog(); //get event logs from cloud
            } else {
                DemoManager.INSTANCE.getEventsLog();
            }
        }
    };

    /**
     * Posted in demo mode to signal ready after the demo load delay.
     */
    private final Runnable EndOfAllMessagesEvents = new Runnable() {
        @Override
        public void run() {
            if (callback != null) callback.ready();
        }
    };

    /**
     * Returns the description as the key, or an empty string when the notification is null or has
     * no description, so callers need only an isEmpty check.
     */
    private String getNotificationKey(NotificationV2 notification) {
        String key = "";
        if (notification != null && !TextUtils.isEmpty(notification.getDescription())) {
            key = notification.getDescription();
        }
        return key;
    }

    /**
     * The list is emptied before the result is checked, so the previous rows disappear on every
     * outcome. On success only notifications with a GPS date or a created date are kept, further
     * filtered by deviceId unless it is -1. For example, with deviceId 7 a dated row for device 7
     * is kept, while rows for device 3 or with no device id are dropped.
     */
    @Subscribe
    public void onGetEventsLog(MessageCenterEvent.GetEventsLog event) {
        adapter.clear();
        notifications.clear();

        if (event.response.isSuccessfull()) {
            if (event.eventLog.data != null && !event.eventLog.data.isEmpty()) {
                for (NotificationV2 notification : event.eventLog.data) {
                    // Rows that have neither date are skipped, since they cannot be placed under a
                    // day header.
                    if (!TextUtils.isEmpty(( notification.getGpsDate()))
                            || !TextUtils.isEmpty(notification.getCreated())) {
                        // The null check comes first because getDeviceId is unboxed when compared
                        // with the int filter.
                        if (deviceId != -1) {
                            if (notification.getDeviceId() != null && notification.getDeviceId() == deviceId) {
                                notifications.add(notification);
                            }
                        } else {
                            notifications.add(notification);
                        }
                    }
                }

                // A fresh adapter over the refilled list, built with the current devices so rows
                // can show device names.
                adapter = new NotificationAdapter(notifications, devices, dateTimeService);
                listView.setAdapter(adapter);

                // This is the number of device image requests sent below.
                imagesRequestedCount = 0;

                // One request is counted for each notification whose device has no cached image,
                // outside demo mode. Devices 4, 4 and 9 with nothing cached give a count of 3 and
                // three requests.
                for (NotificationV2 notification : notifications) {
                    if (notification.getDeviceId() != null) {
                        Bitmap image = imageManager.getImage(notification.getDeviceId());
                        if (!DemoManager.INSTANCE.isDemoModeRunning() && image == null) {
                            imagesRequestedCount++;
                            deviceService.getImage(notification.getDeviceId());
                        }
                    }
                }

                // Refreshes the rows now; images that arrive later trigger another refresh in
                // onGetDeviceImage.
                adapter.notifyDataSetChanged();

                // Clearing is offered only when rows exist and at least one device is not a guest.
                if (notifications != null && notifications.size() > 0 && isPrimaryUser(devices)) {
                    deleteButton.show();
                } else {
                    deleteButton.hide();
                }
            } else {
                // An empty successful result goes to displayNoMessages, which also signals ready.
                displayNoMessages();
            }
            Timber.i("Loading messages completed");
        } else if (event != null && event.response != null
                && !TextUtils.isEmpty(event.response.message)
                && event.response.message.equalsIgnoreCase("Expired token")) {
            // An "Expired token" message, compared case-insensitively, schedules a reload after 3
            // seconds and does not signal ready.
            Timber.i("Retrying Loading messages");
            mHandler.postDelayed(getAllMessagesEvents, 3000);
        } else {
            // Any other failure shows a toast and signals ready so the host stops its loading
            // state.
            Toast.makeText(getActivity(), getString(R.string.toast_error_when_getting_notifications), Toast.LENGTH_LONG).show();
            if (callback != null) callback.ready();
            Timber.i("Loading messages failed");
        }
    }

    /**
     * Loads chat participants off the main thread and handles the result on the main thread. For
     * each user it starts a separate photo download that decodes the bytes and stores them in
     * imageManager; photo failures are only logged. After starting those downloads it saves the
     * three participant lists and signals ready. A failed participant fetch logs the error and
     * also signals ready.
     */
    @SuppressLint("CheckResult")
    private void fetchTokkDetails() {
        tokkApi.fetchDetails()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatsDetails>() {
                    @Override
                    public void accept(ChatsDetails chatList) throws Exception {
                        if (chatList.chatList != null && chatList.chatList.users != null) {
                        for (final Chat c : chatList.chatList.users) {
                            tokkApi.fetchImageForUser(c.id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<ResponseBody>() {
                                                   @Override
                                                   public void accept(ResponseBody result) throws Exception {
                                                       // The stream is closed once decoding is done; a null
                                                       // bitmap means the bytes could not be decoded and is
                                                       // only logged.
                                                       InputStream is = result.byteStream();
                                                       if (is != null) {
                                                           Bitmap bm = BitmapFactory.decodeStream(is);
                                                           is.close();

                                                           if (bm != null) {
                                                               Timber.i("Image retrieved for user " + c.name);
                                                               imageManager.addUserPhoto(c.id, bm);
                                                           } else {
                                                               Timber.e("Error when retrieving image for user " + c.name);
                                                           }
                                                       }
                                                   }
                                               },

                                            new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    Timber.e(throwable.getMessage() + " " + c.name);
                                                }
                                            }
                                    );
                        }
                        }

                        // The lists are replaced only when the response has a chatList, so an
                        // empty response keeps the lists from an earlier fetch.
                        if (chatList != null && chatList.chatList != null) {
                            chatDevicesList = chatList.chatList.devices;
                            chatUsersList = chatList.chatList.users;
                            chatGroupsList = chatList.chatList.groups;
                        }

                        // Signalled without waiting for the photo downloads.
                        if (callback != null) callback.ready();
                    }
                },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Signalled on failure as well, so the host's loading state always
                                // ends.
                                Timber.e("Error when retrieving participants: " + throwable.getMessage());
                                if (callback != null) callback.ready();
                            }
                        }
                );
    }

    /**
     * The empty label is found through the activity's view tree and given the no-messages text.
     */
    private void displayNoMessages() {
        if (callback != null) callback.ready();
        TextView emptyApplications = getActivity().findViewById(R.id.empty);
        emptyApplications.setVisibility(View.VISIBLE);
        emptyApplications.setText(getString(R.string.no_messages));
    }

    /**
     * Runs after the server confirms deletion. It empties the rows, rebuilds the adapter, resets
     * the counter and badge, and then reloads: at once outside demo mode, after 3 seconds in demo
     * mode.
     */
    @Subscribe
    public void onDeleteAll(MessageCenterEvent.DeleteAll event) {
        if (callback != null) callback.ready();
        Toast.makeText(getActivity(), getString(R.string.messages_removed), Toast.LENGTH_SHORT).show();
        adapter.clear();
        notifications.clear();
        adapter = new NotificationAdapter(notifications, devices, dateTimeService);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        preferencesManager.setLastNotificationsCounter(0); //reset counter
        clearAppBadge();

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            messageCenterService.getEventsLog(); //get event logs from cloud
        } else {
            mHandler.postDelayed(getAllMessagesEvents, 3000);
        }
        Timber.i("All notifications removed.");
    }

    /**
     * A failed delete leaves the rows as they were; it only ends loading and shows a toast.
     */
    @Subscribe
    public void onDeleteAllFailed(MessageCenterEvent.DeleteAllFailed event) {
        if (callback != null) callback.ready();
        Toast.makeText(getActivity(), getString(R.string.messages_remove_all_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores each arriving bitmap and counts outstanding requests down, never below zero. The list
     * refreshes once the count reaches zero: with 3 requested, replies take it to 2, 1, then 0,
     * and only the third refreshes. A reply when the count is already zero refreshes at once.
     */
    @Subscribe
    public void onGetDeviceImage(DeviceEvent.GetImage event) {
        deviceImages.put(event.theDeviceId, event.theImage);

        if (imagesRequestedCount > 0)
            imagesRequestedCount -= 1;

        if (imagesRequestedCount == 0) {
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }

    /**
     * Starts the server-side delete; its outcome arrives as DeleteAll or DeleteAllFailed.
     */
    @Subscribe
    public void onConfirmationClearAll(ConfirmationDialogFragment.Confirmed event) {
        if (callback != null) callback.loading();
        messageCenterService.deleteAll(); //remove all notifications from cloud
    }

    /**
     * ArrayAdapter over the fragment's notification list. As an inner class it reads the
     * fragment's activity, strings, deviceImages and imageManager when building rows.
     */
    public class NotificationAdapter extends ArrayAdapter<NotificationV2> {
        private final DateTimeService dateTimeService;
        private List<Device> mDevices;

        /**
         * The list is kept, not copied, by ArrayAdapter, so the adapter and the fragment share one
         * list.
         */
        NotificationAdapter(List<NotificationV2> notifications, List<Device> devices, DateTimeService dateTimeService) {
            super(getActivity(), R.layout.message_center_row_item, notifications);
            mDevices = devices;
            this.dateTimeService = dateTimeService;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled. Header visibility, border, name, message and time are set on
            // every call; the profile image is set when a bitmap is found and reset to the
            // placeholder when a device has none.
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.message_center_row_item, null);
            }

            NotificationV2 currentNotification = getItem(position);

            if (currentNotification != null) {
                //determine if it should show group header
                boolean showHeader = true;
                // A day header shows on the first row and on any row whose created day differs
                // from the row above. Rows created at 10:00 and 08:00 on the same day share one
                // header.
                if (position != 0) {
                    NotificationV2 previousNotification = getItem(position - 1);
                    // Missing or unparsable dates become the current time, so such rows group
                    // under today.
                    Date previousDate = getDateFromString(previousNotification.getCreated());
                    Date currentDate = getDateFromString(currentNotification.getCreated());
                    showHeader = !isSameDay(previousDate, currentDate);
                }

                //define header layout
                LinearLayout headerLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout_notification_header);
                LinearLayout contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout_notification_content);
                if (headerLayout != null) {
                    headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
                }

                if (showHeader) {
                    TextView headerTitle = (TextView) convertView
                            .findViewById(R.id.notification_header_title);

                    // The header reads today or yesterday; otherwise it shows the created date in
                    // the locale's short date style with no time part.
                    if (isToday(getDateFromString(currentNotification.getCreated()))) {
                        headerTitle.setText(getText(R.string.activity_notifications_today));
                    } else if (isYesterday(getDateFromString(currentNotification.getCreated()))) {
                        headerTitle.setText(getText(R.string.activity_notifications_yesterday));
                    } else {
                        headerTitle.setText(new DateTime(currentNotification.getCreated())
                                .toString(DateTimeFormat.patternForStyle("S-", Locale.getDefault())));
                    }
                }

                //device bitmap
                if (currentNotification.getDeviceId() != null) {
                    //set device border color
                    int color = getBorderColor(currentNotification.getType());
                    // The border drawable depends on the notification type and is set only for
                    // rows that have a device id.
                    contentLayout.setBackground(ContextCompat.getDrawable(getActivity(), color));

                    // Image lookup order is the fragment's map, then imageManager, then the
                    // placeholder drawable.
                    Bitmap bitmap = deviceImages.get(currentNotification.getDeviceId());
                    if (bitmap != null) {
                        RoundedImageView profile_image = (RoundedImageView) convertView
                                .findViewById(R.id.profile_image);
                        profile_image.setImageBitmap(bitmap);
                        profile_image.invalidate();
                    } else {
                        bitmap = imageManager.getImage(currentNotification.getDeviceId());
                        if (bitmap != null) {
                            RoundedImageView profile_image = (RoundedImageView) convertView
                                    .findViewById(R.id.profile_image);
                            profile_image.setImageBitmap(bitmap);
                            profile_image.invalidate();
                        } else {
                            ((RoundedImageView) convertView.findViewById(R.id.profile_image))
                                    .setImageResource(R.drawable.ic_boy);
                        }
                    }
                }

                int notificationType = currentNotification.getType();
                // The default label is replaced by the device's first and last name when the row's
                // device id matches a device in mDevices.
                String theName = getString(R.string.notification_label);
                if (mDevices !=null && currentNotification.getDeviceId() != null) {
                    for (Device theDevice : mDevices) {
                        if (theDevice.getId().intValue() == currentNotification.getDeviceId().intValue()) {
                            theName = theDevice.getFirstName() + " " + theDevice.getLastName();
                            break;
                        }
                    }
                }

                //extract events to translate
                TextView name = (TextView) convertView.findViewById(R.id.notification_name);
                // Arguments then override the name. For type 41 with two or more arguments, the
                // first becomes theName and the second is shown as the name. Otherwise the first
                // becomes theName and the second fills {1}; args "Sam" and "Home" give the name
                // "Sam" with "Home" placed in the message.
                TextView desc = (TextView) convertView.findViewById(R.id.notification_desc);

                String additional = "";
                String additional2 = "";

                if (currentNotification.getArguments() != null
                        && currentNotification.getArguments().size() > 0) {
                    if (notificationType == 41 && currentNotification.getArguments().size() >= 2) {
                        theName = currentNotification.getArguments().get(0);
                        additional2 = currentNotification.getArguments().get(1);
                    } else {
                        theName = currentNotification.getArguments().get(0);
                        if (currentNotification.getArguments().size() >= 2) {
                            additional = currentNotification.getArguments().get(1);
                        }
                    }
                }

                String key = getNotificationKey(currentNotification);
                // An empty translation, which happens when the name or the key is empty, falls
                // back to the server's translated text.
                String msg = getTranslationFromKey(theName, key, additional);
                if (TextUtils.isEmpty(msg)) {
                    msg = currentNotification.getTranslated();
                }

                if (!TextUtils.isEmpty(additional2)) {
                    name.setText(additional2);
                } else {
                    name.setText(theName);
                }
                desc.setText(msg);

                //set date
                TextView time = (TextView) convertView.findViewById(R.id.notification_time);
                // The time is formatted with DateTimeService's format for this activity, from the
                // same parsed created date.
                SimpleDateFormat format = dateTimeService.simpleDateFormat(getActivity());
                String millisSinceEpoch = format.format(getDateFromString(currentNotification.getCreated()));
                time.setText(millisSinceEpoch);
            }

            return convertView;
        }

        /**
         * Returns the translated message for the key, the key itself when it is unknown,
         * or an empty string when the name or the key is empty.
         */
        private String getTranslationFromKey(String theName, String key, String additional) {
            // {0} is replaced by the name. {1} is replaced only when additional is non-empty, so a
            // template with {1} keeps that placeholder when no second argument exists. Most
            // EVENT_LOG_ and NOTIFICATION_ key pairs share one template.
            String msg = key;

            if (!TextUtils.isEmpty(theName) && !TextUtils.isEmpty(key)) {
                switch (key) {
                    case "EVENT_LOG_CHILD_HAS_ENTERED_SAFE_ZONE":
                        msg = getString(R.string.notification_has_entered_safe_zone);
                        msg = msg.replace("{0}", theName);
                        if (!TextUtils.isEmpty(additional)) {
                            msg = msg.replace("{1}", additional);
                        }
                        break;
                    case "EVENT_LOG_CHILD_HAS_LEFT_HIS_SAFE_ZONE":
                        msg = getString(R.string.notification_has_left_safe_zone);
                        msg = msg.replace("{0}", theName);
                        if (!TextUtils.isEmpty(additional)) {
                            msg = msg.replace("{1}", additional);
                        }
                        break;
                    case "EVENT_LOG_CHILD_PRESSED_THE_EMERGENCY_BUTTON":
                        msg = getString(R.string.notification_has_pressed_emergency_button);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_HAS_NO_CONNECTION":
                    case "NOTIFICATION_DEVICE_HAS_NO_CONNECTION":
                        msg = getString(R.string.notification_watch_not_connected);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_POWER_OFF":
                        msg = getString(R.string.notification_device_power_off);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_POWER_OFF_SMS":
                        msg = getString(R.string.notification_device_power_off_sms);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_POWER_ON":
                        msg = getString(R.string.notification_device_power_on);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_POWER_OFF_LOW_BATT":
                        msg = getString(R.string.notification_device_power_off_low_battery);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_OVERHEATING":
                        msg = getString(R.string.notification_device_overheating);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_LEAVING_NOW":
                        msg = getString(R.string.notification_leaving_now);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_THEFT":
                    case "NOTIFICATION_THEFT":
                        msg = getString(R.string.notification_theft);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_BIKE_MOVEMENT":
                    case "NOTIFICATION_BIKE_MOVEMENT":
                        msg = getString(R.string.notification_bike_movement);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_FLAT_BIKE":
                    case "NOTIFICATION_FLAT_BIKE":
                        msg = getString(R.string.notification_flat_bike_detection);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_FALL_DETECTION":
                    case "NOTIFICATION_FALL_DETECTION":
                        msg = getString(R.string.notification_fall_detection);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_EMERGENCY_CALL":
                    case "NOTIFICATION_EMERGENCY_CALL":
                        msg = getString(R.string.notification_emergency_call);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_WORN":
                        msg = getString(R.string.notification_device_worn);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "NOTIFICATION_DEVICE_WORN":
                        msg = getString(R.string.notification_device_worn);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_TAKEN_OFF":
                        msg = getString(R.string.notification_device_taken_off);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "NOTIFICATION_DEVICE_TAKEN_OFF":
                        msg = getString(R.string.notification_device_taken_off);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_EMERGENCY_ANSWERED_ON_CALL":
                    case "NOTIFICATION_EMERGENCY_ANSWERED_ON_CALL":
                        msg = getString(R.string.notification_answered_emergency_call);
                        msg = msg.replace("{0}", theName);
                        if (!TextUtils.isEmpty(additional)) {
                            msg = msg.replace("{1}", additional);
                        }
                        break;
                    case "EVENT_LOG_NO_ANSWERED":
                    case "NOTIFICATION_NO_ANSWERED":
                        msg = getString(R.string.notification_no_answered_emergency_call);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_OWNER_STARTED_EMERGENCY":
                    case "NOTIFICATION_OWNER_STARTED_EMERGENCY":
                        msg = getString(R.string.notification_started_emergency_mode_for);
                        msg = msg.replace("{0}", theName);
                        if (!TextUtils.isEmpty(additional)) {
                            msg = msg.replace("{1}", additional);
                        }
                        break;
                    case "EVENT_LOG_OWNER_START_EMERGENCY":
                    case "NOTIFICATION_OWNER_START_EMERGENCY":
                        msg = getString(R.string.notification_started_emergency_mode_for);
                        msg = msg.replace("{0}", theName);
                        if (!TextUtils.isEmpty(additional)) {
                            msg = msg.replace("{1}", additional);
                        }
                        break;
                    case "EVENT_LOG_FIRMWARE_UPDATE_COMPLETE":
                    case "NOTIFICATION_FIRMWARE_UPDATE_COMPLETE":
                        msg = getString(R.string.notification_device_completed_firmware_update);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_FIRMWARE_UPDATE_FAILED":
                    case "NOTIFICATION_FIRMWARE_UPDATE_FAILED":
                        msg = getString(R.string.notification_device_failed_to_update_firmware);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_DEVICE_HAS_KNOW_CONNECTION_WITH_SERVER":
                    case "NOTIFICATION_DEVICE_HAS_KNOW_CONNECTION_WITH_SERVER":
                        msg = getString(R.string.notification_device_has_no_connection_with_the_server);
                        msg = msg.replace("{0}", theName);
                        break;
                    // This template takes no name, so no placeholder is replaced.
                    case "EVENT_LOG_CONTACT_ADMINISTRATOR":
                    case "NOTIFICATION_CONTACT_ADMINISTRATOR":
                        msg = getString(R.string.notification_contact_services_administrator);
                        break;
                    case "EVENT_LOG_TODO_FROM_WATCH_COMPLETED":
                    case "NOTIFICATION_TODO_FROM_WATCH_COMPLETED":
                        msg = getString(R.string.notification_has_finish_todo);
                        msg = msg.replace("{0}", theName);
                        if (!TextUtils.isEmpty(additional)) {
                            msg = msg.replace("{1}", additional);
                        }
                        break;
                    case "EVENT_LOG_LOST_GPS_SIGNAL":
                    case "NOTIFICATION_LOST_GPS_SIGNAL":
                        msg = getString(R.string.notification_lost_gps_signal);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_HOUSING_TAMPERING":
                    case "NOTIFICATION_HOUSING_TAMPERING":
                        msg = getString(R.string.notification_housing_tampering);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_POWER_BANK_LEVEL":
                    case "NOTIFICATION_POWER_BANK_LEVEL":
                        msg = getString(R.string.notification_power_bank_level);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_CHARGE_DEVICE_25":
                        msg = getString(R.string.notification_charge_25);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_CHARGE_DEVICE_10":
                        msg = getString(R.string.notification_device_charge_10);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_CHARGE_DEVICE_5":
                        msg = getString(R.string.notification_device_charge_5);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_CHARGE_DEVICE_2":
                        msg = getString(R.string.notification_device_out_of_battery);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_GSM_NUMBER_IS_NOT_ALLOWED":
                    case "NOTIFICATION_GSM_NUMBER_IS_NOT_ALLOWED":
                        msg = getString(R.string.notification_gsm_number_not_allowed);
                        msg = msg.replace("{0}", theName);
                        break;
                    // These templates, like the AIRFI ones below, are used as they are, without
                    // name substitution.
                    case "EVENT_LOG_LIVE_TRACKING":
                    case "NOTIFICATION_LIVE_TRACKING":
                        msg = getString(R.string.notification_live_tracking);
                        break;
                    case "EVENT_LOG_NEW_LOC":
                    case "NOTIFICATION_NEW_LOC":
                        msg = getString(R.string.notification_new_location_received);
                        break;
                    case "EVENT_LOG_INVITATION_CANCELED":
                    case "NOTIFICATION_INVITATION_CANCELED":
                        msg = getString(R.string.notification_invitation_canceled);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_911_CALL_STARTED":
                    case "NOTIFICATION_911_CALL_STARTED":
                        msg = getString(R.string.notification_911_call_started);
                        msg = msg.replace("{0}", theName);
                        if (!TextUtils.isEmpty(additional)) {
                            msg = msg.replace("{1}", additional);
                        }
                        break;
                    case "EVENT_LOG_911_CALL_ENDED":
                    case "NOTIFICATION_911_CALL_ENDED":
                        msg = getString(R.string.notification_911_call_ended);
                        msg = msg.replace("{0}", theName);
                        if (!TextUtils.isEmpty(additional)) {
                            msg = msg.replace("{1}", additional);
                        }
                        break;
                    case "SILENT_AIRFI_RENEWAL_NOTIFICATION_CARDNOTPRESENT":
                        msg = getString(R.string.notification_silent_airfi_renewal_card_not_present);
                        break;
                    case "SILENT_AIRFI_RENEWAL_NOTIFICATION_CARDPRESENT":
                        msg = getString(R.string.notification_notification_silent_airfi_renewal_card_present);
                        break;
                    case "EVENT_LOG_AIRPLANE_OFF":
                    case "NOTIFICATION_AIRPLANE_OFF":
                        msg = getString(R.string.notification_air_plane_off);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_AIRPLANE_ON":
                    case "NOTIFICATION_AIRPLANE_ON":
                        msg = getString(R.string.notification_air_plane_on);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_TOKK_DIRECT_MESSAGE":
                    case "NOTIFICATION_TOKK_DIRECT_MESSAGE":
                        msg = getString(R.string.notification_tokk_direct_message);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "EVENT_LOG_TOKK_GROUP_MESSAGE":
                    case "NOTIFICATION_TOKK_GROUP_MESSAGE":
                        msg = getString(R.string.notification_tokk_direct_group_message);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "SILENT_NOTIFICATION_CALL_STARTED":
                        msg = getString(R.string.notification_silent_call_started);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "SILENT_NOTIFICATION_CALL_ENDED":
                        msg = getString(R.string.notification_silent_call_ended);
                        msg = msg.replace("{0}", theName);
                        break;
                    case "SILENT_NOTIFICATION_CALL_DECLINED":
                        msg = getString(R.string.notification_silent_detection_call_declined);
                        msg = msg.replace("{0}", theName);
                        break;
                    // Unknown keys are logged and returned as they are, so the row shows the raw
                    // key.
                    default:
                        Timber.d("Event Key: " + key);
                        break;
                }
            } else {
                msg = "";
            }
            return msg;
        }

        /**
         * Parses UTC timestamps with milliseconds and a literal Z. Empty or unparsable text
         * returns the current time rather than null, so callers never get a null date. A new
         * formatter is built on each call.
         */
        private Date getDateFromString(String created) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = new Date();
            if (!TextUtils.isEmpty(created)) {
                try {
                    d = sdf.parse(created);
                } catch (ParseException pe) {
                    Timber.e("getDateFromString(): " + pe.getMessage());
                }
            }
            return d;
        }

        /**
         * Maps the notification type to a border drawable: types 10, 20 and 41 get green, type 1
         * gets bold red, and every other type gets red.
         */
        private int getBorderColor(int type) {
            int color = R.drawable.background_notification_round_border_red;
            switch (type) {
                case 10:
                case 20:
                case 41:
                    color = R.drawable.background_notification_round_border_green;
                    break;
                case 1:
                    color = R.drawable.background_notification_round_border_bold_red;
                    break;
                default:
                    color = R.drawable.background_notification_round_border_red;
                    break;
            }

            return color;
        }
    }

    /**
     * Cancels the system notification whose id is the app_name resource value, which removes the
     * app's badge entry.
     */
    private void clearAppBadge() {
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(R.string.app_name);
            Timber.i("Application badge cleared.");
        }
    }

    /**
     * Returns true if the given date is yesterday
     */
    public static boolean isYesterday(Date date) {
        // Shifting the date forward one day and asking whether that lands today is how yesterday
        // is detected: 23:00 yesterday plus 24 h is 23:00 today, so it returns true. 86,400,000
        // fits in an int, so the product does not overflow.
        long oneDayInMillis = 1000 * 60 * 60 * 24;
        return DateUtils.isToday(date.getTime() + oneDayInMillis);
    }

    /**
     * Returns true if the given date is today
     */
    public static boolean isToday(Date date) {
        // DateUtils.isToday compares against the current day in the device's time zone.
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Returns true if both dates fall on the same calendar day
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Both dates are formatted as yyyyMMdd in the default time zone and compared as strings,
        // so dates parsed as UTC are grouped by local day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String str1 = sdf.format(date1);
        return str1.equals(sdf.format(date2));
    }

    /**
     * Implemented by the host activity: loading is called before a request, and ready is called
     * when the request ends, whether it succeeded or failed.
     */
    public interface Callback {
        void loading();

        void ready();
    }

    /**
     * Registered only between onResume and onPause; each refresh broadcast asks the service for
     * notifications for all devices.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Received messages updates");
            messageCenterService.getNotificationForAllDevices();
        }
    };

    /**
     * Returns true as soon as any device is not a guest; an empty collection gives false. A
     * non-null collection is required.
     */
    private boolean isPrimaryUser(Collection<Device> devices) {
        for (Device device : devices) {
            if (!device.isGuest()) {
                return true;
            }
        }

        return false;
    }
}
