package com.ralsato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralsato.api.call.models.CallLogItem;
import com.ralsato.model.AlarmList;
import com.ralsato.model.ChildProfile;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.EventCount;
import com.ralsato.model.EventLog;
import com.ralsato.model.LocationHistory;
import com.ralsato.model.LoginV2;
import com.ralsato.model.SafeZone;
import com.ralsato.model.TodoReply;
import com.ralsato.model.User;
import com.ralsato.model.UserConfiguration;
import com.ralsato.model.UserPreferences;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.contact.Contact;
import com.ralsato.model.contact.ContactList;
import com.ralsato.model.contact.Data;
import com.ralsato.model.leaderboard.DeviceReport;
import com.ralsato.model.leaderboard.DeviceReports;
import com.ralsato.model.leaderboard.LeaderboardData;
import com.ralsato.model.leaderboard.StepCountReport;
import com.ralsato.model.tokk.MessageDetails;
import com.ralsato.model.tokk.MessagesDetails;
import com.ralsato.model.tokk.presetmessages.PresetMessage;
import com.ralsato.model.tokk.presetmessages.PresetMessages;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.LoginEvent;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.service.event.TokkEvent;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

/**
 * Single enum constant, so all demo state lives in one process-wide object that survives Logout
 * and later logins.
 */
public enum DemoManager {

    INSTANCE;

    /**
     * Demo credentials; isDemoUserAccount compares against these ignoring case, and getDefaultUser
     * and the first contact reuse them.
     */
    private static final String PRIMARY_USER_EMAIL = "demo";
    private static final String PRIMARY_USER_PASSWORD = "demo";
    /**
     * Id of the demo parent; getUserOrDefaultPicture maps this id and the next one (the second
     * contact, id 101) to bundled photos.
     */
    private static final int PRIMARY_USER_ID = 100;
    private static final String PRIMARY_USER_FIRST_NAME = "Demo User";
    private static final String PRIMARY_USER_LAST_NAME = " ";
    private static final String PRIMARY_USER_PHONE = "+15551237896";
    /**
     * Id of the only virtual device; getDeviceImage and the chat and event data use it, while
     * getDevice returns the same device for any id.
     */
    private static final int FIRST_DEVICE_ID = 1000;
    private static final String FIRST_DEVICE_FIRST_NAME = "Jimmy";
    private static final String FIRST_DEVICE_LAST_NAME = "Demokid";
    private static final String FIRST_DEVICE_PHONE = "+15550100123";

    /**
     * Route of the virtual device, read by index in parallel with FIRST_DEVICE_LONGITUDE, so both
     * arrays need the same length (six); yesterday's history uses the first five pairs and zone 2
     * is centred on index 4.
     */
    private static final double FIRST_DEVICE_LATITUDE[] = {47.578164, 47.5786262, 47.576077, 47.576173, 47.573878, 47.5729082};
    private static final double FIRST_DEVICE_LONGITUDE[] = {-122.168329, -122.167651, -122.167818, -122.169342, -122.169374, -122.1692129};
    /**
     * Current position in the route; sendNewLocation advances it and wraps from 5 back to 0, and
     * getDevice copies the matching pair into the device.
     */
    private int mLocationIndex = 0;

    /**
     * Minutes that must pass before getDevice lowers the battery level again.
     */
    private static final int BATTERY_RANGE_CHECK = 60;

    private Context mContext;
    /**
     * Set from the login reply or from resources; Logout puts it back to -1.
     */
    private int mWhiteLabelId = -1;
    /**
     * Demo mode counts as running only while both credentials are non-empty; Logout sets them to
     * null.
     */
    private String mUserEmail = null;
    private String mUserPassword = null;
    private Map<Integer, ChildProfile> mapChildProfiles;
    private Map<Integer, SafeZone> mapSafeZones;
    private Map<Integer, DeviceSettings> mapDeviceSettings;
    private List<PresetMessage> mPresetMessageList;

    private UserPreferences mUserPreferences;
    private UserConfiguration mUserConfiguration;
    private ContactList mContactList;
    private TodoReply mTodoReply;

    private List<MessagesDetails.Message> mTokkMessageList;
    /**
     * Last chat message id handed out; Initialize sets it to 503 after seeding ids 500 to 503, and
     * each new message increments it before use.
     */
    private int mTokkMessagesIndex = 0;
    /**
     * Start of the current battery-drain period; getDevice measures elapsed minutes from here and
     * resets it when a drain is applied.
     */
    private Date mStartDateLastSyncForDev1;
    /**
     * Result of the previous getRandomNumber call, which redraws to avoid returning it twice in a
     * row.
     */
    private int mLastRandomNumber = 1;
    private DeviceReports mDeviceReports;
    private AlarmList mAlarmList;

    /**
     * Today's location history, appended to by background threads and copied by
     * getLocationHistory; every shown access after Initialize synchronizes on the list itself.
     */
    private List<LocationHistory> mLocationHistoriesCurrentDay;

    private AsyncTask <Void, Void, Boolean > m_AsyncTaskActiveTracking = null;
    /**
     * Prevents a second tracking task from starting; cleared by stopActiveTrackingThread or by the
     * task's onPostExecute.
     */
    private boolean mbTaskRunning = false;

    /**
     * Set only at the end of Initialize and never cleared, so later logins in the same process
     * keep any edits made to the demo data.
     */
    private boolean mbInitialized = false;

    /**
     * Unread event count; Initialize sets it to 6, matching the six entries in getEventsLog, and
     * getEventsLog resets it to 0.
     */
    private int mNewEventsCount = 0;
    private AppPreferencesManager mPreferencesManager;
    private Bus mBus;
    /**
     * The single virtual device; getDevice mutates and returns this same instance on every call.
     */
    private Device TheDevice = null;
    private boolean mbJustLogged = false;

    /**
     * Only allocates empty containers; filling them needs a Context for string resources, so that
     * waits for Initialize.
     */
    DemoManager() {
        mapChildProfiles = new HashMap<>();
        mapSafeZones = new HashMap<>();
        mapDeviceSettings = new HashMap<>();
        mPresetMessageList = new ArrayList<>();
        mTokkMessageList = new ArrayList<>();
        mLocationHistoriesCurrentDay = new ArrayList<>();
    }

    /**
     * Both values must be non-empty and match the demo credentials ignoring case, so "DEMO" and
     * "Demo" pass while null or "" fail.
     */
    public static boolean isDemoUserAccount (String email, String password) {
        return !TextUtils.isEmpty(email) && email.compareToIgnoreCase(PRIMARY_USER_EMAIL) == 0 &&
                !TextUtils.isEmpty(password) && password.compareToIgnoreCase(PRIMARY_USER_PASSWORD) == 0;
    }

    // Reload Persistence demo params
    public void Init (Context context, Bus bus, SessionManager sessionManager, AppPreferencesManager preferencesManager) {
        // Always stores the Context, Bus and preferences manager; demo data is loaded only when
        // the stored session also proves a demo login.
        mContext = context;
        mBus = bus;
        mPreferencesManager = preferencesManager;

        // Requires a stored user, a non-empty token and expiry, and a valid session before the
        // stored credentials are even read.
        if(sessionManager.getUser() != null && sessionManager.current() != null && !TextUtils.isEmpty(sessionManager.current().getAccessToken()) &&
                !TextUtils.isEmpty(sessionManager.current().getExpDate()) && sessionManager.isValid() &&
                sessionManager.getUser() != null ) {
                String email = sessionManager.getUser().getEmail();
                String password = sessionManager.getUser().getPassword();
                // Both checks are needed: the credentials must be the demo pair and the session
                // itself must be flagged as demo mode.
                if(DemoManager.isDemoUserAccount(email, password) && sessionManager.isDemoMode()) {
                    mUserEmail = email;
                    mUserPassword = password;
                    // On a restored session the white-label id comes from resources, since there
                    // is no login reply to take it from.
                    mWhiteLabelId = mContext.getResources().getInteger(R.integer.white_label_id);
                    Initialize(context);
                }
        }
    }

    // Login with the Demo Account
    public void Login (Context context, Bus bus, LoginV2 loginV2){
        // Handles a demo login locally: loads the demo data, resets a few notification preferences
        // and posts a success reply without any network call.
        mContext = context;
        mBus = bus;

        mWhiteLabelId = loginV2.getWhiteLabelId();
        mUserEmail = loginV2.getEmail();
        mUserPassword = loginV2.getPassword();

        mbJustLogged = true;

        // Returns at once if the data was loaded before, so a second login sees the earlier state,
        // including user edits.
        Initialize(context);
        // mPreferencesManager is assigned only in Init, so these preference resets are skipped if
        // Init never ran.
        if(mPreferencesManager != null) {
            // Seeds the stored counter with the current unread count, 6 right after the first
            // initialization.
            mPreferencesManager.setLastNotificationsCounter(mNewEventsCount);
            mPreferencesManager.setRefreshLocationPrompt(true);
            mPreferencesManager.setTrackingModeAlert(true);
            mPreferencesManager.setAppNotificationsCloseByUser(false);
        }

        // LoginResult carries a random token and an expiry 30 days ahead; posting it as a 200
        // reply lets login subscribers continue as after a server login.
        LoginResult loginResult = new LoginResult();
        mBus.post(new LoginEvent.GetLoginEvent(new BaseResponse(200, "success", loginResult.getJSon())));
    }

    public void Logout() {
        // Clearing the credentials makes isDemoModeRunning false; stored demo data and the
        // initialized flag stay, so the next login reuses them.
        mUserEmail = null;
        mUserPassword = null;
        mWhiteLabelId = -1;
        Timber.i("Logout from Demo mode.");
    }

    public boolean isDemoModeRunning() {
        boolean bStatus = !TextUtils.isEmpty(mUserEmail) && !TextUtils.isEmpty(mUserPassword);
        Timber.i("isDemoModeRunning() = " + bStatus);
        return bStatus;
    }

    public User getDefaultUser() {
        // Demo parent with id 100 and the demo credentials; the remaining constructor arguments
        // are fixed literals.
        return new User(
                PRIMARY_USER_ID, PRIMARY_USER_FIRST_NAME, PRIMARY_USER_LAST_NAME,
                PRIMARY_USER_EMAIL, PRIMARY_USER_PASSWORD, PRIMARY_USER_PHONE,
                "", 1, "", "", "city", "X", "12345",
                0, 0);
    }

    /**
     * Always holds exactly one device; getDevice is called without refreshing the GPS date but
     * still applies any battery drain and the current route position.
     */
    public Collection<Device> getDeviceCollection() {
        Collection<Device> deviceCollection = new ArrayList<>();
        deviceCollection.add(getDevice(0, false));
        return deviceCollection;
    }

    /**
     * Builds a new list from the map values on each call, so callers may change the list without
     * touching the map; order follows HashMap iteration.
     */
    public Collection<SafeZone> getSafeZoneCollection() {
        Collection<SafeZone> safeZoneCollection = new ArrayList<>();
        for(HashMap.Entry<Integer, SafeZone> entry : mapSafeZones.entrySet()) {
            safeZoneCollection.add(entry.getValue());
        }
        return safeZoneCollection;
    }

    public Bitmap getDeviceImage(int deviceId) {
        // Only the virtual device id gets the bundled photo; any other id gets the generic avatar,
        // rasterized from a vector drawable.
        Bitmap childImage = FIRST_DEVICE_ID == deviceId ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.demo_child_picture_3) : getBitmapFromVectorDrawable(mContext, R.drawable.ic_child_boy);
        return childImage;
    }

    public DeviceSettings getDeviceSettings(Device device) {
        // Returns clone() of the stored settings rather than the stored object; the map entry
        // changes only through updateDevice. Null device or unknown id gives null.
        if(device != null && mapDeviceSettings.containsKey(device.getId()))
            return mapDeviceSettings.get(device.getId()).clone();

        return null;
    }

    public void updateDevice(Device device, DeviceSettings deviceSettings) {
        // Only replaces settings for a device that already has an entry, so this never adds ids;
        // unknown devices are ignored silently.
        if(device != null && mapDeviceSettings.containsKey(device.getId()))
            mapDeviceSettings.put(device.getId(), deviceSettings);
    }

    public void updateChildProfile(int id, ChildProfile childProfile){
        // Unconditional put: a new id is added and an existing profile is replaced by the caller's
        // object.
        mapChildProfiles.put(id, childProfile);
    }

    public Bitmap getUserOrDefaultPicture (int userId) {
        // Id 100 maps to the demo parent's photo and 101 to the second contact's photo; every
        // other id falls back to the default avatar.
        Bitmap userImage = PRIMARY_USER_ID == userId ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.demo_user_picture) :
                (PRIMARY_USER_ID +1) == userId ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.demo_dad_picture) :
                        getBitmapFromVectorDrawable(mContext, R.drawable.ic_default_user_avatar);
        return userImage;
    }

    // Demo Event only for first device
    public int getNewEventsCount() {
        // The count is wrapped in a JSON reply and parsed with Gson so subscribers receive the
        // same EventCount shape as from the server.
        String json = "{\"status\": 200," +
                "\"message\": \"OK\"," +
                            "\"data\": {\"count\": " + mNewEventsCount +
                            "}" +
                "}";

        Gson gson = new Gson();
        EventCount eventCount = gson.fromJson(json, EventCount.class);
        // Needs Init to have run, since mPreferencesManager is only set there; stores the count
        // and the time of this check.
        mPreferencesManager.setLastNotificationsCounter(eventCount.data.getCount());
        mPreferencesManager.setLastTimeNotificationsChecking(System.currentTimeMillis());
        mBus.post(new MessageCenterEvent.GetEvents(BaseResponse.SUCCESS, eventCount));
        return mNewEventsCount;
    }

    public void getEventsLog() {
        // Six events for the virtual device, four today and two yesterday; each timestamp is the
        // chosen local time of that day written as UTC, and the zone name is localized.
        String json = "{\"status\":200,\"message\":\"OK\",\"data\":[" +
                            "{\"id\":29832315,\"deviceId\":1000,\"userId\":null,\"description\":\"EVENT_LOG_CHILD_HAS_ENTERED_SAFE_ZONE\"," +
                                "\"type\":9,\"logId\":6655864,\"locationId\":443601848,\"gpsDate\":\"" + getNowDateUTCAsString(17,15,10) + "\"," +
                                "\"deleted\":false,\"deviceType\":1,\"arguments\":[\"Jimmy\",\""+ mContext.getString(R.string.demo_app_safezone_name1) +"\",\"" + getNowDateUTCAsString(17,15,10) + "\"],\"read\":true,\"additionalData\":{},\"created\":\"" + getNowDateUTCAsString(17,15,10) + "\"," +
                                "\"zoneId\":6655864,\"seconds\":1604935800,\"translated\":\"Jimmy has entered \\\""+ mContext.getString(R.string.demo_app_safezone_name1) + "\\\"\",\"batteryLevel\":88" +
                            "},"+
                            "{\"id\":30314004,\"deviceId\":1000,\"userId\":null,\"description\":\"EVENT_LOG_TOKK_DIRECT_MESSAGE\"," +
                                "\"type\":41,\"logId\":null,\"locationId\":null,\"gpsDate\":null,\"deleted\":false,\"deviceType\":1,\"arguments\":[\"Kido\",\"Jimmy Demokid\"],\"read\":true,\"additionalData\":{\"participantId\":10349,\"participantTypeId\":3},\"created\":\"" + getNowDateUTCAsString(9,15,10) + "\"," +
                                "\"zoneId\":null,\"seconds\":1604921400,\"translated\":\"You received a message from Demo User\"" +
                            "},"+
                            "{\"id\":30506742,\"deviceId\":1000,\"userId\":null,\"description\":\"EVENT_LOG_CHILD_PRESSED_THE_EMERGENCY_BUTTON\"," +
                                "\"type\":4,\"logId\":0,\"locationId\":453763893,\"gpsDate\":\"" + getNowDateUTCAsString(9,10,10) + "\"," +
                                "\"deleted\":false,\"deviceType\":1,\"arguments\":[\"Jimmy\",\"10\",\"10\",null],\"read\":false,\"additionalData\":{},\"created\":\"" + getNowDateUTCAsString(9,10,10) + "\"," +
                                "\"zoneId\":null,\"seconds\":1604866468,\"translated\":\"Charge Jimmy's watch has been turned off.\",\"batteryLevel\":90" +
                            "},"+
                            "{\"id\":29838840,\"deviceId\":1000,\"userId\":null,\"description\":\"EVENT_LOG_CHILD_HAS_LEFT_HIS_SAFE_ZONE\"," +
                                "\"type\":0,\"logId\":6657360,\"locationId\":443719604,\"gpsDate\":\"" + getNowDateUTCAsString(8,58,0) + "\"," +
                                "\"deleted\":false,\"deviceType\":1,\"arguments\":[\"Jimmy\",\"" + mContext.getString(R.string.demo_app_safezone_name1) + "\",\"" + getNowDateUTCAsString(8,58,0) +"\"],\"read\":true,\"additionalData\":{},\"created\":\"" + getNowDateUTCAsString(8,58,0) + "\"," +
                                "\"zoneId\":6657360,\"seconds\":1604907000,\"translated\":\"Jimmy has left \\\"Home\\\"\"," +
                                "\"batteryLevel\":98" +
                            "}," +
                            "{\"id\":30506735,\"deviceId\":1000,\"userId\":null,\"description\":\"EVENT_LOG_DEVICE_POWER_OFF\"," +
                                "\"type\":4,\"logId\":0,\"locationId\":453763893,\"gpsDate\":\"" + getNowDateUTCAsString(-1,22,8,10) + "\"," +
                                "\"deleted\":false,\"deviceType\":1,\"arguments\":[\"Jimmy\",\"10\",\"10\",null],\"read\":false,\"additionalData\":{},\"created\":\"" + getNowDateUTCAsString(-1,20,8,10) + "\"," +
                                "\"zoneId\":null,\"seconds\":1604866468,\"translated\":\"Charge Jimmy's watch has been turned off.\",\"batteryLevel\":12" +
                            "},"+
                            "{\"id\":30506736,\"deviceId\":1000,\"userId\":null,\"description\":\"EVENT_LOG_CHARGE_DEVICE_10\"," +
                                "\"type\":4,\"logId\":0,\"locationId\":453763893,\"gpsDate\":\"" + getNowDateUTCAsString(-1,20,8,10) + "\"," +
                                "\"deleted\":false,\"deviceType\":1,\"arguments\":[\"Jimmy\",\"10\",\"10\",null],\"read\":false,\"additionalData\":{},\"created\":\"" + getNowDateUTCAsString(-1,18,8,10) + "\"," +
                                "\"zoneId\":null,\"seconds\":1604866468,\"translated\":\"Charge Jimmy's device now\",\"batteryLevel\":12" +
                            "}" +
                        "]" +
                    "}";
        Gson gson = new Gson();
        EventLog eventLog = gson.fromJson(json, EventLog.class);
        // Subscribers get the log first; only then is the unread count cleared, so the next
        // getNewEventsCount reports 0.
        mBus.post(new MessageCenterEvent.GetEventsLog(BaseResponse.SUCCESS, eventLog));
        mNewEventsCount = 0;
    }

    public void addSafeZone(SafeZone safeZone) {
        // Picks the new id in a single pass over the zones: each zone whose id equals the current
        // candidate bumps it by one, e.g. zones 1 and 2 visited in that order give 1, 2, then 3.
        int safeZoneId = 1;
        for(SafeZone safeZone1 : getSafeZoneCollection()) {
            if(safeZone1.getId().compareTo(safeZoneId) == 0) ++safeZoneId;
        }
        // The caller's object itself is given the new id and stored, so later edits to it show up
        // in the map.
        safeZone.setId(safeZoneId);
        mapSafeZones.put(safeZoneId, safeZone);
    }

    public void saveSafeZone(SafeZone safeZone) {
        // Keyed by the zone's own id, so an existing zone is replaced and an unknown id adds a new
        // entry.
        mapSafeZones.put(safeZone.getId(), safeZone);
    }

    public void deleteSafeZone(SafeZone safeZone) {
        // Null zones and ids not in the map are ignored.
        if(safeZone != null && mapSafeZones.containsKey(safeZone.getId())) {
            mapSafeZones.remove(safeZone.getId());
        }
    }

    public PresetMessages getPresetMessages(Context context) {
        // Wraps the live preset list in a 200 "OK" reply; the context argument plays no part.
        PresetMessages presetMessages = PresetMessages.create(mPresetMessageList, "OK", 200);
        return presetMessages;
    }

    public void addPresetMessage(PresetMessage presetMessage) {
        // New id is count plus one, e.g. 15 after the 14 seeded presets; the stored copy gets that
        // id, while the posted event carries the caller's object.
        int presetId = mPresetMessageList.size() + 1;
        mPresetMessageList.add(new PresetMessage(presetId, presetMessage.getMessage()));
        mBus.post(new TokkEvent.AddPresetMessage(BaseResponse.SUCCESS, presetMessage));
    }

    public void editPresetMessage(int presetId, PresetMessage presetMessage) {
        // Removes the preset with this id and appends the replacement at the end, so the edited
        // preset moves to the last position. (Removing by position presetId-1 dropped another
        // preset once an earlier edit had moved this one.)
        for (int i = mPresetMessageList.size() - 1; i >= 0; i--) {
            if (mPresetMessageList.get(i).getId() == presetId) mPresetMessageList.remove(i);
        }
        // Appended even when no entry matched, so editing an unknown id adds a new preset with
        // that id.
        mPresetMessageList.add(new PresetMessage(presetId, presetMessage.getMessage()));
        mBus.post(new TokkEvent.EditPresetMessage(BaseResponse.SUCCESS, presetId, presetMessage));
    }

    /**
     * Each call starts a new thread; the local class carries its own context and device id, while
     * route index and history are shared through the enclosing manager.
     */
    void sendNewLocationThread(Context context, int deviceId) {
        class OneShotTask implements Runnable {
            Context mContext;
            int mDeviceId;

            OneShotTask(Context context, int deviceId){
                mContext = context;
                mDeviceId = deviceId;
            }

            public void run() {
                try {
                    // time to wait; this is in milliseconds, hence 5000 mSec = 5 sec
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Falls back to the first pair if the index is ever outside the route.
                double latitude = FIRST_DEVICE_LATITUDE[0];
                double longitude = FIRST_DEVICE_LONGITUDE[0];

                // Passing true stamps the GPS date with the current time; getDevice also copies
                // the pair at mLocationIndex, so the device and the broadcast report the same
                // spot.
                TheDevice = getDevice(mDeviceId, true);

                if(mLocationIndex >= 0 && mLocationIndex < FIRST_DEVICE_LATITUDE.length) {
                    latitude = FIRST_DEVICE_LATITUDE[mLocationIndex];
                    longitude = FIRST_DEVICE_LONGITUDE[mLocationIndex];
                }

                // Sent with LocalBroadcastManager, so only receivers in this process registered
                // for this action see it; coordinates travel as strings and the time as UTC text.
                Intent updateIntent = new Intent("com.ralsato.action.silent_location");

                // Send New Location directly to the interested activity
                String locationDate = getNowDateUTCAsString();

                updateIntent.putExtra("deviceId", TheDevice.getId());
                updateIntent.putExtra("latitude", String.valueOf(latitude));
                updateIntent.putExtra("longitude", String.valueOf(longitude));
                updateIntent.putExtra("timeStamp", locationDate);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateIntent);

                // Add to the end
                LocationHistory locationHistory = new LocationHistory();
                // Ids continue today's 1-based numbering; Initialize seeds id 1, so the first
                // broadcast position gets id 2.
                locationHistory.setId(mLocationHistoriesCurrentDay.size() + 1);
                locationHistory.setLatitude(latitude);
                locationHistory.setLongitude(longitude);
                locationHistory.setBatteryLevel(TheDevice.getBatteryLevel());
                locationHistory.setRadius(TheDevice.getRadius());
                locationHistory.setGPSDate(locationDate);
                locationHistory.setSourceType(2);
                // Locked because getLocationHistory copies this list from another thread.
                synchronized (mLocationHistoriesCurrentDay) {
                    mLocationHistoriesCurrentDay.add(locationHistory);
                }
                // Advances with wrap-around: with six pairs, index 5 goes back to 0.
                mLocationIndex = mLocationIndex + 1 < FIRST_DEVICE_LATITUDE.length ? mLocationIndex + 1 : 0;
            }
        }

        new Thread(new OneShotTask(context, deviceId)).start();
    }

    /**
     * Returns at once; the position arrives later from the background thread.
     */
    public void sendNewLocation(Context context, int deviceId) {

        // Send New Location directly from background thread
        sendNewLocationThread(context, deviceId);
    }

    public UserPreferences getUserPreferences() {
        // Null until Initialize has run.
        return mUserPreferences;
    }

    public void updatePreferences(UserPreferences userPreferences) {
        // Stores the caller's object as is; later changes by the caller show up here.
        mUserPreferences = userPreferences;
    }

    public UserConfiguration getUserConfiguration() {
        return mUserConfiguration;
    }

    public ContactList getContactList() {
        return mContactList;
    }

    public List<MessagesDetails.Message> getDevicesTokkMessages() {
        // Returns the live list itself, newest first, so changes by the caller change the stored
        // chat.
        return mTokkMessageList;
    }

    // add the given Tokk message to the list and return it as MessageDetails
    public MessageDetails addDevicesTokkMessages(boolean parentMessage, String message) {
        MessageDetails messageDetails = new MessageDetails();
        // Incremented before use, so the first message after initialization gets id 504.
        ++mTokkMessagesIndex;

        Device device = getFirstDevice();
        MessagesDetails.Message addMessageData = new MessagesDetails.Message(1, message);
        addMessageData.messageId = mTokkMessagesIndex;
        addMessageData.messageType = 1;

        if (parentMessage) {
            // Parent to device: sender type 1 is the parent and type 2 the device; the recipient
            // id uses PRIMARY_USER_ID + 73205, as in the seeded parent messages.
            addMessageData.senderId = PRIMARY_USER_ID; // parent id;
            addMessageData.senderType = 1;
            addMessageData.senderName = PRIMARY_USER_FIRST_NAME;
            addMessageData.recipientId = PRIMARY_USER_ID + 73205;
            addMessageData.recipientType = 2;
            addMessageData.recipientName = device.getFirstName();
        }
        else {
            // Device to parent uses PRIMARY_USER_ID + 73204 as the recipient id, matching the
            // seeded device messages.
            addMessageData.senderId = FIRST_DEVICE_ID;
            addMessageData.senderType = 2;
            addMessageData.senderName = device.getFirstName();
            addMessageData.recipientId = PRIMARY_USER_ID + 73204;
            addMessageData.recipientType = 1;
            addMessageData.recipientName = PRIMARY_USER_FIRST_NAME;
        }
        // All-zero arguments leave the calendar untouched, so this is the current local time in
        // the same pattern as the seeded messages.
        String locationDate = getNowDateAsString(0, 0, 0);
        addMessageData.created = locationDate;
        // Inserted at the head to keep the list newest first.
        mTokkMessageList.add(0, addMessageData);

        messageDetails.message = "OK";
        messageDetails.status = 200;
        messageDetails.data = new MessageDetails.Message();
        messageDetails.data.created = addMessageData.created;
        messageDetails.data.messageId = addMessageData.messageId;
        // The reply model holds the type fields as strings, so the numeric values are converted.
        messageDetails.data.messageType = String.valueOf(addMessageData.messageType);
        messageDetails.data.recipientId = addMessageData.recipientId;
        messageDetails.data.recipientName = addMessageData.recipientName;
        messageDetails.data.recipientType = String.valueOf(addMessageData.recipientType);
        messageDetails.data.senderId = addMessageData.senderId;
        messageDetails.data.senderName = addMessageData.senderName;
        messageDetails.data.senderType = String.valueOf(addMessageData.senderType);

        // fill with custom data
        messageDetails.data.data = message;

        return messageDetails;
    }

    public void addRandomReply() {
        // Simulates the device answering with one preset message picked at random; needs at least
        // one preset, since the draw range is 1 to the list size.
        ++mTokkMessagesIndex;

        Device device = getFirstDevice();
        // Assumes preset ids run from 1 to the list size; if no preset has the drawn id nothing is
        // added, yet the id counter has already advanced.
        int presetMessageId = getRandomNumber(1, mPresetMessageList.size());
        for(PresetMessage presetMessage : mPresetMessageList) {
            if(presetMessage.getId() == presetMessageId) {
                MessagesDetails.Message addMessageData = new MessagesDetails.Message(1, presetMessage.getMessage());
                addMessageData.messageId = mTokkMessagesIndex;
                addMessageData.messageType = 1;
                addMessageData.senderId = FIRST_DEVICE_ID;
                addMessageData.senderType = 2;
                addMessageData.senderName = device.getFirstName();
                addMessageData.recipientId = PRIMARY_USER_ID + 73204;
                addMessageData.recipientType = 1;
                addMessageData.recipientName = PRIMARY_USER_FIRST_NAME;

                String locationDate = getNowDateAsString(0, 0, 0);
                addMessageData.created = locationDate;
                // Same sender and recipient fields as a device message in addDevicesTokkMessages,
                // inserted at the head.
                mTokkMessageList.add(0, addMessageData);

                break;
            }
        }
    }

    // Seconds
    public long getRandomDelay(int min, int max) {
        // Returns milliseconds; needs max >= min. Example: min 2 and max 5 give a range of 4, so
        // nextInt yields 0 to 3, giving 2 to 5 seconds, i.e. 2000 to 5000 ms.
        Random rn = new Random();
        int range = max - min + 1;
        int randomNumber = rn.nextInt(range) + min;
        if(randomNumber < min || randomNumber > max) randomNumber = max;
        return 1000l * randomNumber;
    }

    public Device getFirstDevice() {
        // The collection always holds exactly one device, so next() returns the virtual device
        // with the same side effects as getDevice.
        Collection <Device> deviceCollection = getDeviceCollection();
        return deviceCollection.iterator().next();
    }

    public ChildProfile getChildProfile(int deviceId) {
        // Returns a new empty profile, not null, when the id has no stored profile.
        ChildProfile childProfile = new ChildProfile();
        for(HashMap.Entry<Integer, ChildProfile> entry : mapChildProfiles.entrySet()) {
            if(entry.getKey().compareTo(deviceId) == 0) {
                childProfile = entry.getValue();
                break;
            }
        }
        return childProfile;
    }

    // Demo Code for call logs for first device
    public List <CallLogItem> getCallLog (int deviceId) {
        // Two entries, at today's 09:01:03 and 10:08:13 local time; the {0} and {1} placeholders
        // in the localized texts are replaced with the device and parent names.
        List <CallLogItem> callLogItems = new ArrayList<>();

        Device device = getDevice(deviceId, false);
        // getDevice always returns the virtual device once initialized, so any device id gets
        // these same two entries.
        if(device != null) {
            callLogItems.add(new CallLogItem(1, getNowDateAsDate(9, 1, 3), device.getGsmNumber(), 23, 2, mContext.getString(R.string.demo_app_child_made_a_call_to).replace("{0}", device.getFirstName())));
            callLogItems.add(new CallLogItem(2, getNowDateAsDate(10, 8, 13), device.getGsmNumber(), 121, 1, mContext.getString(R.string.demo_app_child_received_a_call_from).replace("{0}", device.getFirstName()).replace("{1}", PRIMARY_USER_FIRST_NAME)));
        }

        return callLogItems;
    }

    // Demo Code for device history data for first device
    public List<LocationHistory>getLocationHistory (Device device, long dateTime) {

        List <LocationHistory> locationHistories = new ArrayList<>();

        // Today and yesterday are read from the same calendar before it is reused; add(-1) rolls
        // across month and year ends, so on the 1st of a month yesterday is the last day of the
        // previous month.
        Calendar calendar = Calendar.getInstance();
        int year_now = calendar.get(Calendar.YEAR);
        // Calendar months start at 0; the same +1 is applied on both sides of each comparison.
        int month_now = calendar.get(Calendar.MONTH) + 1;
        int day_now = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int year_now_yesterday = calendar.get(Calendar.YEAR);
        int month_now_yesterday = calendar.get(Calendar.MONTH) + 1;
        int day_now_yesterday = calendar.get(Calendar.DAY_OF_MONTH);

        // The same calendar is reused for the requested day once today and yesterday have been
        // read. dateTime is the local midnight shifted by the local UTC offset (CalendarFragment),
        // so the offset is taken off again.
        calendar.setTimeInMillis(1000L * dateTime - TimeZone.getDefault().getOffset(1000L * dateTime));
        int year_day = calendar.get(Calendar.YEAR);
        int month_day = calendar.get(Calendar.MONTH) + 1;
        int day_day = calendar.get(Calendar.DAY_OF_MONTH);

        if(day_day == day_now && month_day == month_now && year_day == year_now) {
            synchronized (mLocationHistoriesCurrentDay) {
                // Returns a copy taken under the lock, so the caller can iterate while tracking
                // threads keep appending.
                return new ArrayList<>(mLocationHistoriesCurrentDay);
            }
        }
        else if(day_day == day_now_yesterday && month_day == month_now_yesterday && year_day == year_now_yesterday){
            LocationHistory locationHistory = new LocationHistory();
            // Day -1 selects yesterday; 08:20:03 local is then written as UTC text.
            String locationDate = getNowDateUTCAsString(-1, 8, 20, 3);
            locationHistory.setId(1);
            locationHistory.setLatitude(FIRST_DEVICE_LATITUDE[0]);
            locationHistory.setLongitude(FIRST_DEVICE_LONGITUDE[0]);
            locationHistory.setBatteryLevel(90);
            locationHistory.setRadius(21.0);
            locationHistory.setGPSDate(locationDate);
            locationHistory.setSourceType(2);
            locationHistories.add(locationHistory);

            locationHistory = new LocationHistory();
            locationDate = getNowDateUTCAsString(-1, 9, 18, 24);
            locationHistory.setId(2);
            locationHistory.setLatitude(FIRST_DEVICE_LATITUDE[1]);
            locationHistory.setLongitude(FIRST_DEVICE_LONGITUDE[1]);
            locationHistory.setBatteryLevel(87);
            locationHistory.setRadius(21.0);
            locationHistory.setGPSDate(locationDate);
            locationHistory.setSourceType(1);
            locationHistories.add(locationHistory);

            locationHistory = new LocationHistory();
            locationDate = getNowDateUTCAsString(-1, 9, 30, 30);
            locationHistory.setId(3);
            locationHistory.setLatitude(FIRST_DEVICE_LATITUDE[2]);
            locationHistory.setLongitude(FIRST_DEVICE_LONGITUDE[2]);
            locationHistory.setBatteryLevel(85);
            locationHistory.setRadius(21.0);
            locationHistory.setGPSDate(locationDate);
            locationHistory.setSourceType(1);
            locationHistories.add(locationHistory);

            locationHistory = new LocationHistory();
            locationDate = getNowDateUTCAsString(-1, 9, 45, 30);
            locationHistory.setId(4);
            locationHistory.setLatitude(FIRST_DEVICE_LATITUDE[3]);
            locationHistory.setLongitude(FIRST_DEVICE_LONGITUDE[3]);
            locationHistory.setBatteryLevel(85);
            locationHistory.setRadius(21.0);
            locationHistory.setGPSDate(locationDate);
            locationHistory.setSourceType(2);
            locationHistories.add(locationHistory);

            locationHistory = new LocationHistory();
            locationDate = getNowDateUTCAsString(-1, 10, 0, 30);
            locationHistory.setId(5);
            locationHistory.setLatitude(FIRST_DEVICE_LATITUDE[4]);
            locationHistory.setLongitude(FIRST_DEVICE_LONGITUDE[4]);
            locationHistory.setBatteryLevel(85);
            locationHistory.setRadius(21.0);
            locationHistory.setGPSDate(locationDate);
            locationHistory.setSourceType(1);
            locationHistories.add(locationHistory);
        }

        // other dates not supported
        return locationHistories;
    }

    public void startActiveTrackingThread(int deviceId) {
        // Only one tracking task at a time; a second request while the flag is set is just logged.
        if(!mbTaskRunning) {
            mbTaskRunning = true;
            // Start an Async Task sending new locations of the device
            m_AsyncTaskActiveTracking = new AsyncTaskActiveTracking(this, deviceId).execute();
            Timber.i("AsyncTask Active Tracking running");
        }
        else {
            Timber.i("AsyncTask Active Tracking already running.");
        }
    }

    public void stopActiveTrackingThread() {
        // cancel(true) interrupts the sleeping task, which then returns false; position threads
        // already started still deliver their position.
        if(m_AsyncTaskActiveTracking != null && !m_AsyncTaskActiveTracking.isCancelled()) {
            m_AsyncTaskActiveTracking.cancel(true);
        }
        // Cleared here as well because AsyncTask does not call onPostExecute for a cancelled task,
        // so turbo mode is not switched off on this path.
        mbTaskRunning = false;
    }

    public LeaderboardData getLeaderboardData() {
        // Wraps the step reports built in Initialize in a 200 "OK" reply.
        LeaderboardData leaderboardData = LeaderboardData.create(mDeviceReports, "OK", 200);
        return leaderboardData;
    }

    public void showPopupFeatureNotAllowed(Context context) {
        // The context must be able to host a dialog, such as an Activity; the dialog cannot be
        // cancelled, so only its OK button closes it.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(context.getString(R.string.demo_app_no_changes_allowed))
                .setCancelable(false)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    public AlarmList getAlarmsList() {
        // Null until Initialize has run; the list is parsed from JSON there.
        return mAlarmList;
    }

    public TodoReply getTodoReply() {
        return mTodoReply;
    }

    /**
     * Builds all demo data once per process; later calls return at once, so edits made during a
     * session survive logout and login.
     */
    private void Initialize(Context context) {

        if(mbInitialized) {
            Timber.i("DemoManager already initialized.");
            return;
        }

        Timber.i("DemoManager initialization...");

        // Starts the battery-drain clock that getDevice measures against.
        mStartDateLastSyncForDev1 = new Date();

        Calendar calendar = Calendar.getInstance();

        mapChildProfiles.clear();
        mapDeviceSettings.clear();
        mapSafeZones.clear();
        mLocationHistoriesCurrentDay.clear();

        // Must come before getVirtualSafeZone, which reaches getDevice through getDeviceCollection
        // and uses both TheDevice and the drain start time set just above.
        TheDevice = getVirtualDevice();

        ChildProfile childProfile1 = new ChildProfile();
        childProfile1.setId(TheDevice.getId());
        childProfile1.setFirstName(TheDevice.getFirstName());
        childProfile1.setLastName(TheDevice.getLastName());
        childProfile1.setGender(1);
        mapChildProfiles.put(TheDevice.getId(), childProfile1);

        SafeZone safeZone1 = getVirtualSafeZone(1);
        SafeZone safeZone2 = getVirtualSafeZone(2);
        mapSafeZones.put(safeZone1.getId(), safeZone1);
        mapSafeZones.put(safeZone2.getId(), safeZone2);

        DeviceSettings deviceSettings1 = getVirtualSettingsDevice1();
        mapDeviceSettings.put(TheDevice.getId(), deviceSettings1);

        // Number of new Events
        mNewEventsCount = 6;

        // Fourteen presets with ids 1 to 14, so addPresetMessage's size-plus-one ids and
        // addRandomReply's 1-to-size draw line up with the stored ids.
        mPresetMessageList = new ArrayList<>();
        mPresetMessageList.add(new PresetMessage(1, context.getString(R.string.demo_app_preset_message1)));
        mPresetMessageList.add(new PresetMessage(2, context.getString(R.string.demo_app_preset_message2)));
        mPresetMessageList.add(new PresetMessage(3, context.getString(R.string.demo_app_preset_message3)));
        mPresetMessageList.add(new PresetMessage(4, context.getString(R.string.demo_app_preset_message4)));
        mPresetMessageList.add(new PresetMessage(5, context.getString(R.string.demo_app_preset_message5)));
        mPresetMessageList.add(new PresetMessage(6, context.getString(R.string.demo_app_preset_message6)));
        mPresetMessageList.add(new PresetMessage(7, context.getString(R.string.demo_app_preset_message7)));
        mPresetMessageList.add(new PresetMessage(8, context.getString(R.string.demo_app_preset_message8)));
        mPresetMessageList.add(new PresetMessage(9, context.getString(R.string.demo_app_preset_message9)));
        mPresetMessageList.add(new PresetMessage(10, context.getString(R.string.demo_app_preset_message10)));
        mPresetMessageList.add(new PresetMessage(11, context.getString(R.string.demo_app_preset_message11)));
        mPresetMessageList.add(new PresetMessage(12, context.getString(R.string.demo_app_preset_message12)));
        mPresetMessageList.add(new PresetMessage(13, context.getString(R.string.demo_app_preset_message13)));
        mPresetMessageList.add(new PresetMessage(14, context.getString(R.string.demo_app_preset_message14)));

        mUserPreferences = new UserPreferences();
        mUserPreferences.setBatteryLevel(1);
        mUserPreferences.setZoneNotification(1);
        mUserPreferences.setLostConnection(1);

        mUserConfiguration = new UserConfiguration();
        mUserConfiguration.setAlarmLimit(10);
        mUserConfiguration.setContactLimit(5);
        mUserConfiguration.setDefaultLanguage("en-en");

        // Three contacts from getVirtualContactsList wrapped in a 200 "OK" reply.
        mContactList = ContactList.create(Data.create(10, getVirtualContactsList()), "OK", 200);

        mTokkMessageList = new ArrayList<>();
        // Four seeded messages, ids 503 down to 500, added newest first with times from 07:45:44
        // back to 07:29:02 today, alternating parent and device as sender.
        MessagesDetails.Message messageDetails = new MessagesDetails.Message(1, context.getString(R.string.demo_app_tokk_message1).replace("{0}", TheDevice.getFirstName()));
        messageDetails.messageId = 503;
        messageDetails.messageType = 1;
        messageDetails.senderId = PRIMARY_USER_ID;
        messageDetails.senderType = 1;
        messageDetails.senderName = PRIMARY_USER_FIRST_NAME;
        messageDetails.recipientId = PRIMARY_USER_ID + 73205;
        messageDetails.recipientType = 2;
        messageDetails.recipientName = TheDevice.getFirstName();
        messageDetails.created = getNowDateAsString(7,45,44);
        mTokkMessageList.add(messageDetails);

        messageDetails = new MessagesDetails.Message(1, context.getString(R.string.demo_app_tokk_message2));
        messageDetails.messageId = 502;
        messageDetails.messageType = 1;
        messageDetails.senderId = FIRST_DEVICE_ID;
        messageDetails.senderType = 2;
        messageDetails.senderName = TheDevice.getFirstName();
        messageDetails.recipientId = PRIMARY_USER_ID + 73204;
        messageDetails.recipientType = 1;
        messageDetails.recipientName = PRIMARY_USER_FIRST_NAME;
        messageDetails.created = getNowDateAsString(7,38,5);
        mTokkMessageList.add(messageDetails);

        messageDetails = new MessagesDetails.Message(1, context.getString(R.string.demo_app_tokk_message3));
        messageDetails.messageId = 501;
        messageDetails.messageType = 1;
        messageDetails.senderId = PRIMARY_USER_ID;
        messageDetails.senderType = 1;
        messageDetails.senderName = PRIMARY_USER_FIRST_NAME;
        messageDetails.recipientId = PRIMARY_USER_ID + 73205;
        messageDetails.recipientType = 2;
        messageDetails.recipientName = TheDevice.getFirstName();
        messageDetails.created = getNowDateAsString(7,35,28);
        mTokkMessageList.add(messageDetails);

        messageDetails = new MessagesDetails.Message(1, context.getString(R.string.demo_app_tokk_message4));
        messageDetails.messageId = 500;
        messageDetails.messageType = 1;
        messageDetails.senderId = FIRST_DEVICE_ID;
        messageDetails.senderType = 2;
        messageDetails.senderName = TheDevice.getFirstName();
        messageDetails.recipientId = PRIMARY_USER_ID + 73204;
        messageDetails.recipientType = 1;
        messageDetails.recipientName = PRIMARY_USER_FIRST_NAME;
        messageDetails.created = getNowDateAsString(7,29,2);
        mTokkMessageList.add(messageDetails);

        // Matches the highest seeded id, so the next added message gets 504.
        mTokkMessagesIndex = 503;

        // Today's history starts with one point at the device's starting position, stamped now.
        LocationHistory locationHistory = new LocationHistory();
        String locationDate = getNowDateUTCAsString();
        locationHistory.setId(1);
        locationHistory.setLatitude(TheDevice.getLatitude());
        locationHistory.setLongitude(TheDevice.getLongitude());
        locationHistory.setBatteryLevel(TheDevice.getBatteryLevel());
        locationHistory.setRadius(TheDevice.getRadius());
        locationHistory.setGPSDate(locationDate);
        locationHistory.setSourceType(2);
        mLocationHistoriesCurrentDay.add(locationHistory);

        List<StepCountReport> stepCountReportList = new ArrayList<>();
        // Ten step reports whose first dates run from nine days ago to today at 08:01 local; the
        // first two use earlier days for their second date and the rest use today at 08:18.
        stepCountReportList.add(StepCountReport.create(1, 128, getNowDateAsDate(-9,8,0,0), getNowDateAsDate(-30, 8, 20, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(2, 2545, getNowDateAsDate(-8,10,50,0), getNowDateAsDate(-29, 11, 0, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(3, 4449, getNowDateAsDate(-7,8,1,0), getNowDateAsDate(0, 8, 18, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(4, 197, getNowDateAsDate(-6,8,1,0), getNowDateAsDate(0, 8, 18, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(5, 1241, getNowDateAsDate(-5,8,1,0), getNowDateAsDate(0, 8, 18, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(6, 1793, getNowDateAsDate(-4,8,1,0), getNowDateAsDate(0, 8, 18, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(7, 9875, getNowDateAsDate(-3,8,1,0), getNowDateAsDate(0, 8, 18, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(8, 1458, getNowDateAsDate(-2,8,1,0), getNowDateAsDate(0, 8, 18, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(9, 421, getNowDateAsDate(-1,8,1,0), getNowDateAsDate(0, 8, 18, 0), 0, 0, 0, 0, 0));
        stepCountReportList.add(StepCountReport.create(10, 421, getNowDateAsDate(0,8,1,0), getNowDateAsDate(0, 8, 18, 0), 0, 0, 0, 0, 0));
        List<DeviceReport> deviceReportList = new ArrayList<>();
        deviceReportList.add(DeviceReport.create(TheDevice.getId(), 5, stepCountReportList));

        mDeviceReports = DeviceReports.create(deviceReportList);

        // Create Alarm List
        // Alarms: schoolmode(type = 4) + reminders(type=2)
        String json = "{\"status\":200,\"message\":\"OK\",\"data\":[" +
                            "{\"id\":81665,\"time\":28800,\"title\":\""+context.getString(R.string.demo_app_school_mode_title_1)+"\",\"message\":\""+context.getString(R.string.demo_app_school_mode_title_1)+"\",\"devices\":[{\"type\":5,\"id\":"+TheDevice.getId()+",\"firstName\":\""+TheDevice.getFirstName()+"\",\"limit\":10,\"alarms\":1,\"schoolMode\":1}],\"type\":4,\"schoolMode\":true,\"endTime\":57600,\"enabled\":true,\"weekDays\":[true,true,true,true,true,false,false]},"+
                            "{\"id\":81664,\"time\":32400,\"title\":\""+context.getString(R.string.demo_app_reminder_title_1)+"\",\"message\":null,\"devices\":[{\"type\":5,\"id\":"+TheDevice.getId()+",\"firstName\":\""+TheDevice.getFirstName()+"\",\"limit\":10,\"alarms\":1,\"schoolMode\":1}],\"type\":2,\"schoolMode\":false,\"endTime\":0,\"enabled\":true,\"weekDays\":[false,false,true,false,false,true,false]}" +
                        "]}";

        Gson gson = new Gson();
        mAlarmList = gson.fromJson(json, AlarmList.class);

        // Todos List
        json =  "{\"status\":200," +
                    "\"message\":\"OK\"," +
                    "\"data\":{" +
                        "\"devices\":[" +
                                "{\"id\":"+TheDevice.getId()+",\"type\":5,\"Todos\":[" +
                                        "{\"id\":68819,\"deviceId\":"+TheDevice.getId()+",\"title\":\""+context.getString(R.string.demo_app_task_title_2)+"\",\"message\":null,\"actionDate\":\""+ getNowDateAsString(1,10,0,0)+"\",\"startTime\":\"09:00\",\"endTime\":null," +
                                            "\"daysOfWeek\":0,\"goalCount\":1,\"status\":\"OPEN\",\"icon\":1,\"created\":\""+getNowDateAsString(10,0,0)+"\",\"modified\":\""+getNowDateAsString(10,0,0)+"\",\"device_id\":"+TheDevice.getId()+"," +
                                            "\"Reward\":{\"id\":68770,\"todoId\":68819,\"rewardMessage\":\""+context.getString(R.string.demo_app_task_reward_2)+"\",\"rewardIcon\":1,\"rewardType\":6,\"rewardConfirm\":null,\"rewardIteration\":0,\"created\":\""+getNowDateAsString(10,0,0)+"\"," +
                                            "\"modified\":\""+getNowDateAsString(10,0,0)+"\",\"todo_id\":68819}}" +
                                    "],\"Relationship\":{\"role\":1,\"userId\":252642,\"deviceId\":"+TheDevice.getId()+",\"borqsGroupId\":null,\"created\":\""+getNowDateAsString(10,0,0)+"\",\"modified\":\""+getNowDateAsString(10,0,0)+"\"," +
                                    "\"user_id\":252642,\"device_id\":"+TheDevice.getId()+",\"borqs_group_id\":null}" +
                                "}" +
                            "]" +
                    "}" +
                "}";

        mTodoReply = gson.fromJson(json, TodoReply.class);

        // Set only after every step succeeded, so an exception part way leaves the flag false and
        // the next call builds everything again.
        mbInitialized = true;
        Timber.i("DemoManager initialized!");
    }

    /**
     * Starts at the first route pair with battery 99 and a GPS date of now; the remaining values
     * are fixed literals.
     */
    private Device getVirtualDevice() {
        Device device = new Device();
        device.setId(FIRST_DEVICE_ID);
        device.setType(Device.DeviceType.JOON4.id);
        device.setOperatorId(36);
        device.setFirstName(FIRST_DEVICE_FIRST_NAME);
        device.setLastName(FIRST_DEVICE_LAST_NAME);
        device.setInitialized(true);
        device.setLongitude(FIRST_DEVICE_LONGITUDE[0]);
        device.setLatitude(FIRST_DEVICE_LATITUDE[0]);
        device.setRadius(21.0);
        device.setSourceType(2);
        device.setValid(true);
        device.setGpsDate(getNowUTCDate());
        device.setBatteryLevel(99);
        device.setGsmNumber(FIRST_DEVICE_PHONE);
        device.setFirmwareVersion("86");
        device.setFirmwareName("0.1.14");
        device.setImei("359860109900047");
        device.setIccid("8901260235731868962");
        return device;
    }

    /**
     * Ignores deviceId and always returns the single virtual device, after syncing its coordinates
     * with mLocationIndex and applying any battery drain.
     */
    private Device getDevice(int deviceId, boolean isolaterequest) {
        // Decrement Battery every 1 hour

        Date currentDateTime = new Date();
        long difference = currentDateTime.getTime() - mStartDateLastSyncForDev1.getTime();
        int minutesON = (int) TimeUnit.MILLISECONDS.toMinutes(difference);

        TheDevice.setLongitude(FIRST_DEVICE_LONGITUDE[mLocationIndex]);
        TheDevice.setLatitude(FIRST_DEVICE_LATITUDE[mLocationIndex]);

        // After an hour or more, at least 5 points are taken: 130 minutes gives 2 hours, raised to
        // 5, so 99 becomes 94. The clock restarts at now, so the extra 10 minutes are not carried
        // over.
        if (minutesON >= BATTERY_RANGE_CHECK) {

            mStartDateLastSyncForDev1 = new Date();
            int hhour = minutesON / BATTERY_RANGE_CHECK;
            if(hhour < 5) hhour = 5;
            TheDevice.setBatteryLevel(TheDevice.getBatteryLevel() - hhour);
        }

        // Only a fresh position request moves the GPS date to now; plain reads keep the previous
        // date.
        if(isolaterequest) {
            TheDevice.setGpsDate(new Date());
        }

        return TheDevice;
    }

    /**
     * Needs TheDevice to be set, since the device list comes from getDeviceCollection; both zones
     * list the virtual device.
     */
    private SafeZone getVirtualSafeZone(int Id) {
        SafeZone safeZone = new SafeZone();
        List<Device> deviceList = new ArrayList<>();
        deviceList.addAll(getDeviceCollection());

        switch(Id) {
            case 1:
                safeZone.setId(1);
                safeZone.setName(mContext.getString(R.string.demo_app_safezone_name1));
                // Zone 1 is centred on the starting position and zone 2 on route index 4, so the
                // route runs from one zone to the other.
                safeZone.setLatitude(FIRST_DEVICE_LATITUDE[0]);
                safeZone.setLongitude(FIRST_DEVICE_LONGITUDE[0]);
                safeZone.setRadius(198.12);
                safeZone.setEnabled(true);
                safeZone.setGuest(false);
                safeZone.setDevices(deviceList);
                break;

            case 2:
                safeZone.setId(2);
                safeZone.setName(mContext.getString(R.string.demo_app_safezone_name2));
                safeZone.setLatitude(FIRST_DEVICE_LATITUDE[4]);
                safeZone.setLongitude(FIRST_DEVICE_LONGITUDE[4]);
                safeZone.setRadius(198.12);
                safeZone.setEnabled(true);
                safeZone.setGuest(false);
                safeZone.setDevices(deviceList);
                break;

            // Any other id returns an empty zone with no id set.
            default:
                break;
        }
        return safeZone;
    }

    private DeviceSettings getVirtualSettingsDevice1() {
        // Tracking runs 07:00 to 19:00 with turbo mode off; disableTurboMode sets it off again
        // once active tracking ends.
        DeviceSettings deviceSettings = new DeviceSettings();
        deviceSettings.setDayTimeOnly(true);
        deviceSettings.setTrackingStartTime("07:00");
        deviceSettings.setTrackingEndTime("19:00");
        deviceSettings.setInterval(2);
        deviceSettings.setTurboMode(false);
        deviceSettings.setTime(12);
        deviceSettings.setVolume(8);
        deviceSettings.setOffset(1);
        deviceSettings.setRing(false);
        deviceSettings.setMapRefresh(true);
        deviceSettings.setShutdown(false);
        deviceSettings.setEnableSafetyZoneSettings(true);
        deviceSettings.setSafetyZoneInterval(5); // Minutes
        deviceSettings.setSafetyZoneThreshold(200); // Meters
        deviceSettings.setGameEnabled(true);
        deviceSettings.setActiveTrackingOnBreach(true);
        return deviceSettings;
    }

    /**
     * Three contacts with ids 100, 101 and 102, all listed as emergency contacts for the virtual
     * device; only the first is primary and carries the demo credentials' email.
     */
    private List<Contact> getVirtualContactsList() {

        List <Contact> contactList = new ArrayList<>();
        List <Integer> deviceList = new ArrayList<>();
        deviceList.add(FIRST_DEVICE_ID);

        Contact contact = new Contact();
        contact.setId(PRIMARY_USER_ID);
        contact.setPrimary(true);
        contact.setFirstName(PRIMARY_USER_FIRST_NAME);
        contact.setLastName(" ");
        contact.setRelationship("N/A");
        contact.setEmail(PRIMARY_USER_EMAIL);
        contact.setPhone(PRIMARY_USER_PHONE);
        contact.setDevices(deviceList);
        contact.setEmergency(true);
        contact.setGuest(false);
        contact.setEnableChatSchoolMode(false);
        contact.setPendingInvitation(false);
        contact.setDevice(false);
        contact.setOwnerDeviceId(0);
        contactList.add(contact);

        contact = new Contact();
        contact.setId(101);
        contact.setPrimary(false);
        contact.setFirstName("Dad");
        contact.setLastName(" ");
        contact.setRelationship("N/A");
        contact.setEmail("Daddemo");
        contact.setPhone("+15551237898");
        contact.setDevices(deviceList);
        contact.setEmergency(true);
        contact.setGuest(false);
        contact.setEnableChatSchoolMode(false);
        contact.setPendingInvitation(false);
        contact.setDevice(false);
        contact.setOwnerDeviceId(0);
        contactList.add(contact);

        contact = new Contact();
        contact.setId(102);
        contact.setPrimary(false);
        contact.setFirstName("John");
        contact.setLastName("Doe");
        contact.setRelationship("N/A");
        contact.setEmail("John.doe@mail.example");
        contact.setPhone("+15551237898");
        contact.setDevices(deviceList);
        contact.setEmergency(true);
        contact.setGuest(false);
        contact.setEnableChatSchoolMode(false);
        contact.setPendingInvitation(false);
        contact.setDevice(false);
        contact.setOwnerDeviceId(0);
        contactList.add(contact);

        return contactList;
    }

    /**
     * Static nested class holding the manager through a WeakReference, so the task itself keeps no
     * strong reference to it.
     */
    private static class AsyncTaskActiveTracking extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<DemoManager> myClassWeakReference;
        private int mDeviceId;

        AsyncTaskActiveTracking(DemoManager myClass, int deviceId){
            this.myClassWeakReference  = new WeakReference<>(myClass);
            mDeviceId = deviceId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each loop starts one position thread, which reports five seconds later, so positions
            // arrive at about 5, 14, 23, 32 and 41 seconds and the task ends at about 45 seconds.
            DemoManager myClass = myClassWeakReference.get();
            int count = 0;
            while (true) {

                // Send a new location every 9 sec, 5 times
                myClass.sendNewLocation(myClass.mContext, mDeviceId);
                try {
                    Thread.sleep(9000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt, as sent by cancel(true), ends the loop early with false.
                    return false;
                }

                if (++count >= 5) {
                    break;
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread after a full run; it clears the running flag and turns turbo
            // mode back off.
            DemoManager myClass = myClassWeakReference.get();
            if(myClass != null) {
                myClass.mbTaskRunning = false;
                myClass.disableTurboMode(mDeviceId);
            }
        }
    }

    /**
     * Applies only positive fields, so 0 keeps the current value, and milliseconds stay as now.
     * The local wall time is then written as UTC: in UTC+2, 17:15:10 local yields
     * "T15:15:10.000Z".
     */
    private String getNowDateUTCAsString(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        if(hour > 0) calendar.set(Calendar.HOUR_OF_DAY, hour);
        if(minute > 0) calendar.set(Calendar.MINUTE, minute);
        if(second > 0) calendar.set(Calendar.SECOND, second);

        DateTime d = new DateTime(calendar);
        DateTimeZone tz = DateTimeZone.getDefault();
        // Treats the instant's millis as a local wall time and subtracts the zone offset; printing
        // the result in the default zone then gives the UTC clock reading of the chosen local
        // time.
        long offsetMillis = tz.convertLocalToUTC(d.getMillis(), false);
        DateTime offsetDate = new DateTime(offsetMillis);

        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").print(offsetDate);
    }

    /**
     * No zone conversion: the local wall time is printed with a literal Z, e.g. (7,45,44) gives
     * today's "T07:45:44.000Z" whatever the zone.
     */
    private String getNowDateAsString(int hour, int minute, int second) {
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        Calendar calendar = Calendar.getInstance(Locale.US);
        if(hour > 0) calendar.set(Calendar.HOUR_OF_DAY, hour);
        if(minute > 0) calendar.set(Calendar.MINUTE, minute);
        if(second > 0) calendar.set(Calendar.SECOND, second);
        return format.format(calendar.getTime());
    }

     /**
      * The day offset is added first and the time fields are set after, e.g. (-1,22,8,10) gives
      * yesterday at 22:08:10 local, then written as UTC as in the three-argument form.
      */
     private String getNowDateUTCAsString(int day, int hour, int minute, int second) {
         Calendar calendar = Calendar.getInstance();
         if(day != 0) calendar.add(Calendar.DATE, day);
         if(hour > 0) calendar.set(Calendar.HOUR_OF_DAY, hour);
         if(minute > 0) calendar.set(Calendar.MINUTE, minute);
         if(second > 0) calendar.set(Calendar.SECOND, second);

         DateTime d = new DateTime(calendar);
         DateTimeZone tz = DateTimeZone.getDefault();
         long offsetMillis = tz.convertLocalToUTC(d.getMillis(), false);
         DateTime offsetDate = new DateTime(offsetMillis);

         return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").print(offsetDate);
     }

     /**
      * Same day offset and field rules as above, with the local wall time printed directly;
      * (1,10,0,0) gives tomorrow at 10:00 with the current seconds and milliseconds.
      */
     private String getNowDateAsString(int day, int hour, int minute, int second) {
         SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
         Calendar calendar = Calendar.getInstance(Locale.US);
         if(day != 0) calendar.add(Calendar.DATE, day);
         if(hour > 0) calendar.set(Calendar.HOUR_OF_DAY, hour);
         if(minute > 0) calendar.set(Calendar.MINUTE, minute);
         if(second > 0) calendar.set(Calendar.SECOND, second);
         return format.format(calendar.getTime());
     }

     /**
      * Unlike the other helpers, any non-zero value is applied, negative ones included; the result
      * is a Date for today with the current milliseconds.
      */
     private Date getNowDateAsDate(int hour, int minute, int second) {
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        Calendar calendar = Calendar.getInstance(Locale.US);
        if(hour != 0) calendar.set(Calendar.HOUR_OF_DAY, hour);
        if(minute != 0) calendar.set(Calendar.MINUTE, minute);
        if(second != 0) calendar.set(Calendar.SECOND, second);
        return calendar.getTime();
    }

    /**
     * Day offset first, then only positive fields, returned as a Date rather than text.
     */
    private Date getNowDateAsDate(int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        if(day != 0) calendar.add(Calendar.DATE, day);
        if(hour > 0) calendar.set(Calendar.HOUR_OF_DAY, hour);
        if(minute > 0) calendar.set(Calendar.MINUTE, minute);
        if(second > 0) calendar.set(Calendar.SECOND, second);
        return calendar.getTime();
    }

    private Date getNowUTCDate() {

        // A Date is a plain instant, so the calendar's UTC zone does not change the value; this is
        // simply now.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar.getTime();
    }

    /**
     * Current time written as UTC text, by the same conversion as the helpers above.
     */
    private String getNowDateUTCAsString() {
        DateTime d = new DateTime();
        DateTimeZone tz = DateTimeZone.getDefault();
        long offsetMillis = tz.convertLocalToUTC(d.getMillis(), false);
        DateTime offsetDate = new DateTime(offsetMillis);

        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").print(offsetDate);
    }

    private Date getNowDate() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        return calendar.getTime();
    }

    /**
     * Draws up to three times to avoid repeating the previous result. Example: range 1 to 14 with
     * a previous result of 5: a 5 is redrawn, but a third draw is accepted even if it is 5 again.
     */
    private int getRandomNumber(int min, int max) {
        Random rn = new Random();
        int repeat = 0;
        int randomNumber = 0;
        do {
            ++repeat;
            int range = max - min + 1;
            randomNumber = rn.nextInt(range) + min;
            if (randomNumber < min || randomNumber > max)
                randomNumber = max;
        }
        while(randomNumber == mLastRandomNumber && repeat < 3);

        mLastRandomNumber = randomNumber;
        return randomNumber;
    }

    private void disableTurboMode(int deviceId) {
        // Turns turbo off in the stored settings through a clone, then posts the change with a
        // fresh copy so subscribers see the stored value.
        Device device = getDevice(deviceId, false);
        if(device != null) {
            DeviceSettings deviceSettings = INSTANCE.getDeviceSettings(device);
            if (deviceSettings != null) {
                deviceSettings.setTurboMode(false);
                INSTANCE.updateDevice(device, deviceSettings);
                mBus.post(new DeviceEvent.SettingsUpdated(device, INSTANCE.getDeviceSettings(device)));
            }
        }
    }

    /**
     * Draws the drawable onto a new ARGB_8888 bitmap of its intrinsic size; below API 21 it is
     * wrapped and mutated through DrawableCompat first.
     */
    private static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Login reply body; Gson writes its fields by name as accessToken, expDate and type.
     */
    private class LoginResult {

        private String accessToken;
        private String expDate;
        private String type;

        public LoginResult (){

            SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            Calendar calendar = Calendar.getInstance();
            // Expiry is 30 days from now in local time, printed in the same pattern as the other
            // timestamps.
            calendar.add(Calendar.DAY_OF_MONTH, 30);
            String expDate = format.format(calendar.getTime());

            // A random UUID with its dashes removed, so every demo login gets a different token.
            this.accessToken = UUID.randomUUID().toString().replace("-", "");
            this.expDate = expDate;
            this.type = "Bearer";
        }

        public String getJSon (){
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
    /**
     * Returns fixed notification JSON for the caller to parse; it holds two entries, and only the
     * second has an os field.
     */
    public String getAppNotifications() {
        String json = "{\"version\": 1,"
                + "\"notifications\": [{"
                + "\"id\": 9,"
                + "\"startDate\": \"20200101\","
                +  "\"endDate\": \"20201130\","
                + "\"persistent\": true,"
                + "\"title\": \"Watch Software Update available\","
                + "\"body\": \"Check out the latest features added to the watch.\nSoftware is installed overnight when device is on charging cradle.\","
                + "\"url\": \"https://assets.vendor.example/firmware/Family_Connect/Notifications/2020_07/index1.html\""
                + "},"
                + "{"
                + "\"id\": 8,"
                + "\"os\": \"Android\","
                + "\"startDate\": \"20200101\","
                + "\"endDate\": \"20201130\","
                + "\"persistent\": true,"
                + "\"title\": \"Family Connect App Updates\","
                + "\"body\": \"We’ve been busy enhancing the user experience!\nTap here to review recent updates to the app.\","
                + "\"url\": \"https://assets.vendor.example/firmware/Family_Connect/Notifications/2020_07/index2.html\""
                + "}]}";
        return json;
    }

}
