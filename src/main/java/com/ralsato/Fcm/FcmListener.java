/*
 * Handles Firebase Cloud Messaging callbacks for the app. Data messages are parsed into a
 * localization key, device id and name, arguments, GPS fields and optional tokk participant data,
 * then turned into broadcasts and a user notification. onMessageReceived picks the
 * NotificationType, sends local broadcasts for device status, silent location and message-list
 * refresh, and resolves the text through Notification_Keys. sendNotification fetches the unread
 * event count outside demo mode before calling showNotification, which chooses the activity to
 * open and posts on one shared channel. onNewToken posts the token and stores the outcome in the
 * sentTokenToServer preference.
 */
package com.ralsato.Fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.api.v2.EventApiV2;
import com.ralsato.api.v2.UserApiV2;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.model.EventCount;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.DeviceService;
import com.ralsato.service.MessageCenterService;
import com.ralsato.service.TokkService;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity;
import com.ralsato.ui.tokk.TokkMessageActivity;
import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * Receives FCM pushes, turns data payloads into a localized notification plus local broadcasts,
 * and reports new registration tokens to the server. Tokk data parsed from one message is only
 * used for that message's notification.
 */
public class FcmListener extends FirebaseMessagingService {
    private enum NotificationType {
        NotificationTypeUnknown,
        NotificationTypeAirfi,
        NotificationTypeCall,
        NotificationTypeCustom,
        NotificationTypeSilentLocation,
        NotificationTypeTokkMessage,
        NotificationTypeTokkGroupMessage,
        NotificationTypeTodos,
        NotificationTypeSilentRefreshDevices,
    }

    /**
     * Matched ignoring case against the localization key; a match sends a location broadcast
     * instead of a notification.
     */
    private static final String SILENT_NOTIFICATION_LOCATION_UPDATE = "SILENT_NOTIFICATION_LOCATION_UPDATE";

    /**
     * The device-status and location extras share the key deviceId, so receivers read both under
     * the same name.
     */
    public static final String EXTRA_DEVICE_UPDATE_DEVICE_ID = "deviceId";
    public static final String EXTRA_LOCATION_UPDATE_DEVICE_ID = "deviceId";
    public static final String EXTRA_LOCATION_UPDATE_LONGITUDE = "longitude";
    public static final String EXTRA_LOCATION_UPDATE_LATITUDE = "latitude";
    public static final String EXTRA_LOCATION_UPDATE_TIMESTAMP = "timeStamp";

    /**
     * This and the other injected fields are null until onCreate performs injection, so no handler
     * below may run before it.
     */
    @Inject
    UserApiV2 userApiV2;

    @Inject
    DeviceService deviceService;

    @Inject
    MessageCenterService messageCenterService;

    @Inject
    EventApiV2 eventApiV2;

    @Inject
    Bus bus;

    @Inject
    Retrofit.Builder retrofit;

    @Inject
    AppPreferencesManager preferencesManager;

    /**
     * The same id is passed to createChannel and to every NotificationCompat.Builder, so
     * notifications land on the channel created here.
     */
    private static final String channelId = "Timex";
    private static final String channelName = "Timex";
    /**
     * Kept per service instance; createChannel sets it even below Android O, so the channel step
     * runs at most once per instance.
     */
    private boolean channelCreated = false;

    /**
     * Maps server localization keys to string resource ids; getNotificationFromKey looks keys up
     * with exact case and returns an unknown key unchanged as the notification text.
     */
    Map<String, Integer> Notification_Keys = new HashMap<>();
    
    /**
     * Captured for the token callbacks, where this would refer to the anonymous Callback instead
     * of the service.
     */
    private Context mContext = this;

    public FcmListener() {
        // Keys here are uppercase, while onMessageReceived compares keys ignoring case; only an
        // exact-case key resolves to a resource.
        Notification_Keys.put("NOTIFICATION_TOKK_DIRECT_MESSAGE", R.string.notification_tokk_direct_message);

        Notification_Keys.put("NOTIFICATION_CHARGE_DEVICE_25", R.string.notification_charge_25);
        Notification_Keys.put("NOTIFICATION_DEVICE_HAS_NO_CONNECTION", R.string.notification_watch_not_connected);
        Notification_Keys.put("NOTIFICATION_DEVICE_POWER_ON", R.string.notification_device_power_on);

        Notification_Keys.put("SILENT_AIRFI_RENEWAL_NOTIFICATION_CARDNOTPRESENT", R.string.notification_silent_airfi_renewal_card_not_present);

        Notification_Keys.put("SILENT_AIRFI_RENEWAL_NOTIFICATION_CARDPRESENT", R.string.notification_notification_silent_airfi_renewal_card_present);

        Notification_Keys.put("NOTIFICATION_FALL_DETECTION",
                R.string.notification_fall_detection);

        Notification_Keys.put("NOTIFICATION_BIKE_MOVEMENT",
                R.string.notification_bike_movement);

        Notification_Keys.put("NOTIFICATION_FLAT_BIKE",
                R.string.notification_flat_bike_detection);

        Notification_Keys.put("NOTIFICATION_LOST_GPS_SIGNAL",
                R.string.notification_lost_gps_signal);

        Notification_Keys.put("NOTIFICATION_HOUSING_TAMPERING",
                R.string.notification_housing_tampering);

        Notification_Keys.put("NOTIFICATION_POWER_BANK_LEVEL",
                R.string.notification_power_bank_level);

        Notification_Keys.put("NOTIFICATION_THEFT",
                R.string.notification_theft);

        Notification_Keys.put("NOTIFICATION_EMERGENCY_CALL",
                R.string.notification_emergency_call);

        Notification_Keys.put("SILENT_NOTIFICATION_CALL_DECLINED",
                R.string.notification_silent_detection_call_declined);

        Notification_Keys.put("SILENT_NOTIFICATION_CALL_STARTED",
                R.string.notification_silent_call_started);

        Notification_Keys.put("SILENT_NOTIFICATION_CALL_ENDED",
                R.string.notification_silent_call_ended);

        Notification_Keys.put("NOTIFICATION_TODO_FROM_WATCH_COMPLETED",
                R.string.notification_has_finish_todo);

        Notification_Keys.put("NOTIFICATION_CHARGE_DEVICE_10",
                R.string.notification_device_charge_10);
        Notification_Keys.put("NOTIFICATION_CHARGE_DEVICE_5",
                R.string.notification_device_charge_5);
        Notification_Keys.put("NOTIFICATION_CHARGE_DEVICE_2",
                R.string.notification_device_out_of_battery);

        // A HashMap keeps the last put for a key, so this entry replaces the resource set earlier
        // for the same key and is the one shown.
        Notification_Keys.put("NOTIFICATION_CHARGE_DEVICE_25",
                R.string.notification_device_charge_25);

        Notification_Keys.put("NOTIFICATION_CHILD_HAS_ENTERED_SAFE_ZONE",
                R.string.notification_has_entered_safe_zone);
        Notification_Keys.put("NOTIFICATION_CHILD_HAS_LEFT_HIS_SAFE_ZONE",
                R.string.notification_has_left_safe_zone);

        Notification_Keys.put("NOTIFICATION_CHILD_PRESSED_THE_EMERGENCY_BUTTON",
                R.string.notification_has_pressed_emergency_button);

        Notification_Keys.put("NOTIFICATION_CONTACT_ADMINISTRATOR", R.string.notification_contact_services_administrator);

        // Replaces the earlier entry for this key, so notification_device_has_no_connection is the
        // text that is used.
        Notification_Keys.put("NOTIFICATION_DEVICE_HAS_NO_CONNECTION", R.string.notification_device_has_no_connection);

        Notification_Keys.put("NOTIFICATION_DEVICE_POWER_OFF", R.string.notification_device_power_off);

        Notification_Keys.put("NOTIFICATION_LEAVING_NOW", R.string.notification_leaving_now);

        Notification_Keys.put("NOTIFICATION_DEVICE_TAKEN_OFF", R.string.notification_device_taken_off);

        Notification_Keys.put("NOTIFICATION_DEVICE_WORN", R.string.notification_device_worn);

        Notification_Keys.put("NOTIFICATION_EMERGENCY_ANSWERED_ON_CALL", R.string.notification_answered_emergency_call);

        Notification_Keys.put("NOTIFICATION_NO_ANSWERED", R.string.notification_no_answered_emergency_call);

        // Two spellings of the key map to the same resource, so either one sent by the server
        // shows the same text.
        Notification_Keys.put("NOTIFICATION_OWNER_STARTED_EMERGENCY", R.string.notification_started_emergency_mode_for);
        Notification_Keys.put("NOTIFICATION_OWNER_START_EMERGENCY", R.string.notification_started_emergency_mode_for);

        Notification_Keys.put("NOTIFICATION_FIRMWARE_UPDATE_COMPLETE", R.string.notification_device_completed_firmware_update);
        Notification_Keys.put("NOTIFICATION_FIRMWARE_UPDATE_FAILED", R.string.notification_device_failed_to_update_firmware);

        Notification_Keys.put("NOTIFICATION_DEVICE_HAS_KNOW_CONNECTION_WITH_SERVER", R.string.notification_device_has_no_connection_with_the_server);
        Notification_Keys.put("NOTIFICATION_INVITATION_CANCELED", R.string.notification_invitation_canceled);
        Notification_Keys.put("NOTIFICATION_TEST_VALUE", R.string.notification_test_message);

        Notification_Keys.put("NOTIFICATION_GSM_NUMBER_IS_NOT_ALLOWED", R.string.notification_gsm_number_not_allowed);

        Notification_Keys.put("NOTIFICATION_NEW_LOC", R.string.notification_new_location_received);
        Notification_Keys.put("NOTIFICATION_LIVE_TRACKING", R.string.notification_live_tracking);
        Notification_Keys.put("NOTIFICATION_911_CALL_STARTED", R.string.notification_911_call_started);
        Notification_Keys.put("NOTIFICATION_911_CALL_ENDED", R.string.notification_911_call_ended);
        Notification_Keys.put("NOTIFICATION_AIRPLANE_ON", R.string.notification_air_plane_on);
        Notification_Keys.put("NOTIFICATION_AIRPLANE_OFF", R.string.notification_air_plane_off);
        Notification_Keys.put("NOTIFICATION_DEVICE_POWER_OFF_SMS", R.string.notification_device_power_off_sms);
        Notification_Keys.put("NOTIFICATION_DEVICE_POWER_OFF_LOW_BATT", R.string.notification_device_power_off_low_battery);
        Notification_Keys.put("NOTIFICATION_DEVICE_OVERHEATING", R.string.notification_device_overheating);
        Notification_Keys.put("NOTIFICATION_TOKK_GROUP_MESSAGE", R.string.notification_tokk_direct_group_message);
    }

    @Override
    public void onCreate() {
        // Injection follows super.onCreate and must finish before any callback, since the handlers
        // dereference the injected services.
        super.onCreate();
        ((RalsaToApplication) getApplication()).inject(this);
    }

    /**
     * Called when a message is received via FCM.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("From: " + remoteMessage.getFrom());

        // Only the data payload is parsed; a message with an empty data map skips straight to the
        // notification-payload log at the end.
        Map<String, String> data = remoteMessage.getData();

        if (data.size() > 0) {

            try {
               // Defaults: -1 marks an unknown device id, empty strings mark missing values, and a
               // null key sends control to the event branch further down.
               String localizationKey = null;
                int deviceId = -1;
                String deviceName = "";
                String location = "";
                String args = "";
                String contractNumber = "";
                String event = "";

                String longitude = "";
                String latitude = "";
                String timestamp = "";
                tokkMessageInfo tokkInfo = null;

                // Stays Unknown unless a content key or a recognized localization key sets it, and
                // Unknown opens MainActivity.
                NotificationType notificationType = NotificationType.NotificationTypeUnknown;

                // Keys are matched by substring and the first matching branch wins. When a
                // top-level key and the content JSON set the same variable, the one visited later
                // wins, and this loop does not fix the map's iteration order.
                for (String key : data.keySet()) {
                    String sz_value = data.get(key);

                    Timber.i("Key= " + key + ", Value= " + sz_value);

                    // Checked before every other branch, so any key containing event or Message is
                    // taken as the event name, even if it also contains another of the tested
                    // words.
                    if (key.contains("event") || key.contains("Message")) {
                        event = sz_value;
                    } else if (key.contains("args")) {
                        // Top-level args and Location keys are skipped; only the args and location
                        // fields inside content are used.
                        continue;
                    } else if (key.contains("gpsData")) {
                        // getString throws JSONException when a field is absent; the outer catch
                        // then drops the rest of the message, with no notification.
                        JSONObject reader = new JSONObject(sz_value);

                        timestamp = reader.getString("timestamp");
                        longitude = reader.getString("longitude");
                        latitude = reader.getString("latitude");
                    } else if (key.contains("deviceId")) {
                        // An empty value keeps -1; non-numeric text makes parseInt throw, which
                        // the outer catch handles the same way as bad JSON.
                        if (!TextUtils.isEmpty(sz_value))
                            deviceId = Integer.parseInt(sz_value);
                    } else if (key.contains("LocalizationKey")) {
                        localizationKey = sz_value;
                    } else if (key.contains("Location")) {
                        continue;
                    } else if (key.contains("content")) {
                        JSONObject reader = new JSONObject(sz_value);

                        notificationType = NotificationType.NotificationTypeCustom;

                        if (reader.has("localizationKey")) {
                            localizationKey = reader.getString("localizationKey");
                        }

                        if (reader.has("gpsData")) {
                            JSONObject gpsData = reader.getJSONObject("gpsData");
                            timestamp = gpsData.getString("timestamp");
                            longitude = gpsData.getString("longitude");
                            latitude = gpsData.getString("latitude");
                        }

                        if (reader.has("deviceId")) {
                            String id = reader.getString("deviceId");
                            if (!TextUtils.isEmpty(id))
                                deviceId = Integer.parseInt(id);
                        }


                        // Left empty when content has no args, which keeps the group-name step in
                        // the tokk block from running.
                        List<String> argLst = new ArrayList<>();
                        if (reader.has("args")) {
                            String data_Args = reader.getString("args");
                            // Example: args of ["Watch1","Home"] splits on the comma into
                            // ["Watch1" and "Home"], and cleanString turns these into Watch1 and
                            // Home. The first becomes both contractNumber and deviceName, and the
                            // second fills {1}. A comma inside a name would split it too.
                            argLst = new ArrayList<>(Arrays.asList(data_Args.split(",")));

                            if (argLst.size() > 0) {
                                contractNumber = cleanString(argLst.get(0));
                                deviceName = cleanString(argLst.get(0));

                                if (argLst.size() > 1) {
                                    args = cleanString(argLst.get(1));
                                }
                            }
                        }

                        if (reader.has("location")) {
                            location = reader.getString("location");
                        }

                        // A missing id, participantId or participantTypeId stays -1; getInt throws
                        // if the field is present but cannot be read as a number.
                        if (reader.has("tokkMessage")) {
                            int id = -1;
                            int participantId = -1;
                            int participantTypeId = -1;
                            JSONObject tokkReader = reader.getJSONObject("tokkMessage");
                            if (tokkReader.has("id")) {
                                id = tokkReader.getInt("id");
                            }
                            if (tokkReader.has("participantId")) {
                                participantId = tokkReader.getInt("participantId");
                            }
                            if (tokkReader.has("participantTypeId")) {
                                participantTypeId = tokkReader.getInt("participantTypeId");
                            }
                            // For a group participant the second argument replaces deviceName
                            // while contractNumber keeps the first; the tokk info built next
                            // stores this name.
                            if (participantTypeId == TokkService.Participant.GROUP.getValue() && argLst.size() > 1) {
                                deviceName = cleanString(argLst.get(1));
                            }
                            // Kept for this message only; it is handed on to sendNotification
                            // after parsing.
                            tokkInfo = new tokkMessageInfo(id, deviceName, participantId, participantTypeId);
                        }
                    }
                }

                // Fills an empty name from the device list when an id was given, so {0} can still
                // be replaced.
                if ((deviceId != -1) && TextUtils.isEmpty(deviceName)) {
                    deviceName = deviceService.getDeviceName(deviceId);
                }

                if (!TextUtils.isEmpty(localizationKey)) {
                    // Every key comparison here ignores case, unlike the exact-case map lookup in
                    // getNotificationFromKey.
                    if (localizationKey.compareToIgnoreCase("NOTIFICATION_TODO_FROM_WATCH_COMPLETED") == 0) {
                        notificationType = NotificationType.NotificationTypeTodos;
                    } else if (localizationKey.compareToIgnoreCase("NOTIFICATION_TOKK_DIRECT_MESSAGE") == 0
                            || localizationKey.compareToIgnoreCase("NOTIFICATION_TOKK_GROUP_MESSAGE") == 0) {
                        // The group type is chosen either from the key itself or from a tokk
                        // participant type of GROUP, so a direct-message key can still yield a
                        // group notification.
                        if (localizationKey.compareToIgnoreCase("NOTIFICATION_TOKK_GROUP_MESSAGE") == 0
                                || (tokkInfo != null && tokkInfo.getParticipantTypeId() == TokkService.Participant.GROUP.getValue())) {
                            notificationType = NotificationType.NotificationTypeTokkGroupMessage;
                        } else {
                            notificationType = NotificationType.NotificationTypeTokkMessage;
                        }
                        // args now holds the resolved text of the key itself, so a {1} in that
                        // template is filled with this text instead of the second argument.
                        args = getNotificationFromKey(localizationKey);
                        // location doubles as a device id source here; non-numeric text throws and
                        // aborts the message.
                        if (deviceId == -1 && !TextUtils.isEmpty(location)) {
                            deviceId = Integer.parseInt(location);
                        }
                    }
                    // A separate if, not an else-if: these keys both broadcast a device status
                    // update and, below, still produce a normal notification.
                    if (localizationKey.compareToIgnoreCase("NOTIFICATION_DEVICE_POWER_OFF") == 0 ||
                            localizationKey.compareToIgnoreCase("NOTIFICATION_DEVICE_POWER_OFF_SMS") == 0 ||
                            localizationKey.compareToIgnoreCase("NOTIFICATION_DEVICE_POWER_OFF_LOW_BATT") == 0 ||
                            localizationKey.compareToIgnoreCase("NOTIFICATION_DEVICE_OVERHEATING") == 0 ||
                            localizationKey.compareToIgnoreCase("NOTIFICATION_DEVICE_POWER_ON") == 0) {

                        if ((deviceId == -1) && !TextUtils.isEmpty(location)) {
                            deviceId = Integer.parseInt(location);
                        }
                        if (localizationKey.compareToIgnoreCase("NOTIFICATION_DEVICE_POWER_ON") == 0) {
                            Timber.i("Send power on event for device " + deviceId);
                        } else {
                            Timber.i("Send power off event for device " + deviceId);
                        }
                        // The id may still be -1 when neither deviceId nor location was supplied;
                        // the broadcast is sent anyway.
                        Intent intent = new Intent("com.ralsato.action.update_device_status");
                        intent.putExtra(EXTRA_DEVICE_UPDATE_DEVICE_ID, deviceId);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }

                    // Silent location updates set the preference flag and broadcast the
                    // coordinates, but show no notification and send no refresh broadcast.
                    if (localizationKey.compareToIgnoreCase(SILENT_NOTIFICATION_LOCATION_UPDATE) == 0) {
                        notificationType = NotificationType.NotificationTypeSilentLocation;
                        preferencesManager.setSilentLocationUpdated(true);
                        // Broadcast location
                        Intent sendIntent = new Intent("com.ralsato.action.silent_location");
                        sendIntent.putExtra(EXTRA_LOCATION_UPDATE_DEVICE_ID, deviceId);
                        sendIntent.putExtra(EXTRA_LOCATION_UPDATE_LATITUDE, latitude);
                        sendIntent.putExtra(EXTRA_LOCATION_UPDATE_LONGITUDE, longitude);
                        sendIntent.putExtra(EXTRA_LOCATION_UPDATE_TIMESTAMP, timestamp);

                        LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
                    } else {
                        // Example: a template of {0}: {1} with deviceName Watch1 and args Home
                        // becomes Watch1: Home. Group tokk messages use contractNumber for {0},
                        // and without args the {1} stays in the text.
                        String notification = getNotificationFromKey(localizationKey);

                        if (notificationType == NotificationType.NotificationTypeTokkGroupMessage) {
                            notification = notification.replace("{0}", contractNumber);
                        } else {
                            notification = notification.replace("{0}", deviceName);
                        }
                        if (!TextUtils.isEmpty(args)) {
                            notification = notification.replace("{1}", args);
                        }
                        // Reverse lookup from the device name when only the name arrived.
                        if (deviceId == -1 && !TextUtils.isEmpty(deviceName)) {
                            deviceId = deviceService.getDeviceId(deviceName);
                        }
                        Timber.i("Notification: [" + notification + "]  " + "(" + deviceId + ")");

                        // sendNotification returns before the notification is posted, because it
                        // waits for the event count, so the refresh broadcast below can reach
                        // receivers first.
                        sendNotification(notification, deviceId, notificationType, tokkInfo);

                        // -- Refresh Message Center events list.
                        Intent intent = new Intent("com.ralsato.action.messages.refresh");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                } else {
                    // Without a localization key the event value is used as the key; an event with
                    // no map entry is shown as its raw text.
                    String notification = getNotificationFromKey(event);
                    Timber.i("Notification: [" + notification + "]");

                    sendNotification(notification, deviceId, notificationType, tokkInfo);

                    // -- Refresh Message Center events list.
                    Intent intent = new Intent("com.ralsato.action.messages.refresh");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                // Any other message carrying a device id and all three GPS fields also publishes
                // the location; the silent type is excluded because it was already broadcast
                // above.
                if (notificationType != NotificationType.NotificationTypeSilentLocation
                        && deviceId != -1
                        && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(timestamp)) {
                    preferencesManager.setSilentLocationUpdated(true);
                    // Broadcast location
                    Intent sendIntent = new Intent("com.ralsato.action.silent_location");
                    sendIntent.putExtra(EXTRA_LOCATION_UPDATE_DEVICE_ID, deviceId);
                    sendIntent.putExtra(EXTRA_LOCATION_UPDATE_LATITUDE, latitude);
                    sendIntent.putExtra(EXTRA_LOCATION_UPDATE_LONGITUDE, longitude);
                    sendIntent.putExtra(EXTRA_LOCATION_UPDATE_TIMESTAMP, timestamp);

                    LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
                }
            } catch (Exception ex) {
                // A parse or lookup failure is only logged; broadcasts sent before the failure are
                // not undone.
                Timber.e("Error in onMessageReceived(): " + ex.getMessage());
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification payload body is only logged; this method does not display it.
            Timber.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String refreshedTokenId) {
        Timber.d("Refreshed token received");

        // Each new token is sent right away; there is no retry here if the call fails, and only
        // the stored flag records the outcome.
        sendRegistrationToServer(refreshedTokenId);
    }

    /**
     * Strips every double quote and square bracket anywhere in the string, not just at the ends;
     * null or empty input yields an empty string.
     */
    private String cleanString(String original) {
        if (!TextUtils.isEmpty(original))
            return original.replace("\"", "").replace("[", "").replace("]", "");
        return "";
    }

    /**
     * Sends the FCM token to the server and records whether it was accepted.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // In demo mode nothing is sent, and the sentTokenToServer flag keeps its previous value.
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            Timber.i("sendRegistrationToServer()");
            try {
                // The body is a one-entry map with the key Gcm; enqueue runs the call
                // asynchronously and reports through the callback.
                userApiV2.setGcm(Collections.singletonMap("Gcm", token)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only a successful status stores true and broadcasts
                        // registrationComplete; any other status stores false without a broadcast.
                        if (response.isSuccessful()) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

                            // Notify that fcm token registration is complete.
                            Intent registrationComplete = new Intent("registrationComplete");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(registrationComplete);
                        } else {
                            Timber.e("sendRegistrationToServer error");
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failures also store false, so the flag reflects
                        // the latest attempt.
                        Timber.e("sendRegistrationToServer Failed: " + t.getMessage());
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
                    }
                });
            } catch (Exception ex) {
                // Covers exceptions thrown while building or enqueuing the call, before any
                // callback can run.
                Timber.e("sendRegistrationToServer Failed: " + ex.getMessage());
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            }
        }
    }

    // -- helpers

    /**
     * Refreshes the unread events counter, then shows a notification for the received push message.
     */
    @SuppressLint("CheckResult")
    private void sendNotification(String msg, int CurrentDeviceId, NotificationType Notification_type, tokkMessageInfo tokkInfo) {
        // A one-element array so the anonymous consumers can write the count; it stays 0 when the
        // count is missing or the request fails.
        int[] counter = {0};

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            // The count is fetched on the io scheduler and handled on the main thread; the
            // returned Disposable is not kept, which the CheckResult suppression allows.
            eventApiV2.getEventCount().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EventCount>() {
                        @Override
                        public void accept(EventCount eventCount) throws Exception {
                            // A null result or null data leaves the stored counter unchanged, but
                            // the check time is still updated and the event is still posted with
                            // that result.
                            if (eventCount != null && eventCount.data != null) {
                                counter[0] = eventCount.data.getCount();
                                preferencesManager.setLastNotificationsCounter(counter[0]);
                            }

                            preferencesManager.setLastTimeNotificationsChecking(System.currentTimeMillis());

                            // Listeners on the bus get the fresh count before the notification is
                            // shown.
                            bus.post(new MessageCenterEvent.GetEvents(BaseResponse.SUCCESS, eventCount));
                            showNotification(msg, CurrentDeviceId, Notification_type, counter[0], tokkInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Timber.e("Error when retrieving notifications count.");
                            // The error is converted into a response using a Retrofit instance
                            // built from the injected builder, and the notification is still shown
                            // with a count of 0.
                            bus.post(new MessageCenterEvent.GetEvents(
                                    BaseResponse.create(throwable, retrofit.build()), null));
                            showNotification(msg, CurrentDeviceId, Notification_type, counter[0], tokkInfo);
                        }
                    });
        } else {
            // Demo mode skips the network and uses the demo count directly.
            showNotification(msg, CurrentDeviceId, Notification_type,
                    DemoManager.INSTANCE.getNewEventsCount(), tokkInfo);
        }
    }

    private void showNotification(String msg, int CurrentDeviceId, NotificationType Notification_type, int counter, tokkMessageInfo tokkInfo) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Timber.i("sendNotification( " + Notification_type + " )");
        // Without a NotificationManager nothing is shown and no error is raised.
        if (mNotificationManager != null) {
            if (!channelCreated) {
                createChannel(mNotificationManager);
            }

            PendingIntent contentIntent;
            // Tokk notifications open TokkMessageActivity with the parsed participant. Without
            // tokk info, the current device id is passed as a DEVICE participant and the name
            // extra is left out.
            if (Notification_type == NotificationType.NotificationTypeTokkMessage || Notification_type == NotificationType.NotificationTypeTokkGroupMessage) {
                Intent intent = new Intent(this, TokkMessageActivity.class);
                if (tokkInfo != null) {
                    intent.putExtra("ParticipantId", tokkInfo.getParticipantId());
                    intent.putExtra("ParticipantType", tokkInfo.getParticipantTypeId());
                    intent.putExtra("ParticipantName", tokkInfo.getName());
                    if (Notification_type == NotificationType.NotificationTypeTokkGroupMessage) {
                        intent.putExtra("UpdateGroupsList", true);
                    }
                } else {
                    intent.putExtra("ParticipantId", CurrentDeviceId);
                    intent.putExtra("ParticipantType", TokkService.Participant.DEVICE.getValue());
                }
                // Request code 0 with FLAG_UPDATE_CURRENT means a later PendingIntent for the same
                // activity replaces the extras of an earlier one that is still pending.
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (Notification_type == NotificationType.NotificationTypeTodos) {
                Timber.i("Open TasksAndRewardsList Activity");
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, TasksAndRewardsListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (Notification_type == NotificationType.NotificationTypeCustom) {
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MessageCenterActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // Flags are 0 here, so an existing PendingIntent for MainActivity keeps its
                // original contents.
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            }
            // Below Jelly Bean the launcher icon is used, and no large icon is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {// Pre-Jelly Bean notification style.
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this, channelId)
                                .setTicker(msg)
                                .setAutoCancel(true)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setNumber(counter)
                                .setContentTitle(getResources().getString(R.string.app_name))
                                .setContentText(Html.fromHtml(msg))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(Html.fromHtml(msg)));

                builder.setContentIntent(contentIntent);
                Notification notif = builder.build();
                notif.defaults |= Notification.DEFAULT_VIBRATE;// Ensure the device vibrates.
                notif.defaults |= Notification.DEFAULT_SOUND;// Ensure sound is played.
                // The id is the app-name resource for every message, so each notification replaces
                // the previous one instead of stacking.
                mNotificationManager.notify(R.string.app_name, notif);
            } else { // Jelly Bean+ and compatibility notification style.
                // The large icon is decoded from resources on every call.
                Bitmap notificationIconBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_app_notification);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setTicker(msg)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.ic_timex)
                                .setNumber(counter)
                                .setLargeIcon(notificationIconBmp)
                                .setContentTitle(getResources().getString(R.string.app_name))
                                .setContentText(Html.fromHtml(msg))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(Html.fromHtml(msg)));
                mBuilder.setContentIntent(contentIntent);
                Notification notif = mBuilder.build();
                notif.defaults |= Notification.DEFAULT_VIBRATE;// Ensure the device vibrates.
                notif.defaults |= Notification.DEFAULT_SOUND;// Ensure sound is played.

                // Uses the same fixed id as the other branch, so all messages share one
                // notification slot.
                mNotificationManager.notify(R.string.app_name, notif);
            }

            // The same counter was passed to setNumber as the badge count.
            Timber.i("Application badge display " + counter + " item(s).");
        }
    }

    private void createChannel(NotificationManager mNotificationManager) {
        // Channels exist only from Android O, and on older versions the flag is still set so this
        // is not retried. The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms and vibrates
        // 1000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        channelCreated = true;
    }

    private String getNotificationFromKey(String key) {
        // Exact-case lookup: NOTIFICATION_theft would not match NOTIFICATION_THEFT and would be
        // returned as raw text.
        if (Notification_Keys.containsKey(key))
            return getString(Notification_Keys.get(key));
        else
            return key;
    }


    /**
     * Holds the participant data of one tokk message. Its name is the device name chosen
     * while parsing, either the first or the second argument.
     */
    class tokkMessageInfo {
        private int id;
        private String name;
        private int participantId;
        private int participantTypeId;

        /**
         * Ids absent from the tokkMessage JSON arrive here as -1.
         */
        tokkMessageInfo(int id, String name, int participantId, int participantTypeId) {
            this.id = id;
            this.name = name;
            this.participantId = participantId;
            this.participantTypeId = participantTypeId;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getParticipantId() {
            return participantId;
        }

        public int getParticipantTypeId() {
            return participantTypeId;
        }
    }

    private NotificationType getNotificationType(String key) {
        return NotificationType.NotificationTypeUnknown;
    }

}
