package com.ralsato.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.RalsaToApplication;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.MapApi;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MapService extends IntentService {

    private static final String TAG = MapService.class.getCanonicalName();
    /**
     * 120 seconds, i.e. 120000 ms, between alarm-driven ACTION_DEVICE_GET_ALL runs.
     */
    private static final Long REFRESH_INTERVAL = TimeUnit.SECONDS.toMillis(120L);

    /**
     * Intent actions & extras
     */
    public static final String ACTION_DEVICE_REFRESH = "com.ralsato.service.action.refresh";
    public static final String ACTION_DEVICE_GET_ALL = "com.ralsato.service.action.getAll";
    public static final String ACTION_DEVICES_ON_REFRESH = "com.ralsato.service.action.onRefresh";
    /**
     * Private because only startRefresh puts this extra; onHandleIntent reads it back with a
     * default of -1.
     */
    private static final String EXTRA_DEVICE_ID = "com.ralsato.service.extra.deviceId";
    public static final String EXTRA_DEVICES = "com.ralsato.service.extra.devices";

    @Inject MapApi mapApi;
    @Inject DeviceApi deviceApi;
    @Inject DeviceService deviceService;
    @Inject AppPreferencesManager preferencesManager;
    @Inject ImageManager imageManager;

    /**
     * Starts this service to perform action ACTION_DEVICE_REFRESH with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startRefresh(Context context, int deviceId) {
        // IntentService queues each intent and handles them one at a time on its worker thread.
        Intent intent = new Intent(context, MapService.class);
        intent.setAction(ACTION_DEVICE_REFRESH);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        context.startService(intent);
    }

    /**
     * Starts and schedules our service mapService. In case that there was a previous call, this call will be replace
     * the old one.
     * @param context
     */
    public static void setServiceAlarm(Context context) {

        // The PendingIntent is equal to any earlier one (same component, action and request code
        // 0), so setRepeating replaces the old alarm instead of adding a second one.
        PendingIntent pendingIntent = newAlarmPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // If the system returns no AlarmManager, no alarm is set and nothing is reported. With RTC
        // the device is not woken, so runs can be postponed while it sleeps.
        if (alarmManager != null) {
            /**
             * - RTC_WAKEUP: Alarm time in System.currentTimeMillis() (wall clock time in UTC), which will wake up the device when it goes off.
             * - RTC: Alarm time in System.currentTimeMillis() (wall clock time in UTC). This alarm does not wake the device up;
             */
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis(), // First run is immediate
                    REFRESH_INTERVAL,
                    pendingIntent);
        }

    }

    /**
     * Cancel the ongoing alarm.
     * @param context
     */
    public static void stopServiceAlarm(Context context) {

        // Rebuilding an equal PendingIntent is what lets cancel find the alarm registered by
        // setServiceAlarm.
        PendingIntent pendingIntent = newAlarmPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

        // This also cancels the PendingIntent itself, so it can no longer be sent.
        pendingIntent.cancel();

    }

    /**
     * Helper to build fresh PendingIntent instances.
     * @param context
     */
    private static PendingIntent newAlarmPendingIntent(Context context) {

        Intent intent = new Intent(context, MapService.class);
        intent.setAction(ACTION_DEVICE_GET_ALL);

        // Request code 0 and no flags: an existing matching PendingIntent is reused as is.
        return PendingIntent.getService(context, 0, intent, 0);

    }

    /*
     * Constructor
     */
    public MapService() {
        super("MapService");
    }

    /*
     * Lifecycle
     */
    @Override
    public void onCreate() {
        // Injection must happen here, before any onHandleIntent call uses the injected fields.
        super.onCreate();
        // Inject
        ((RalsaToApplication) getApplication()).inject(this);
    }

    /**
     * Runs on the worker thread, so the blocking calls below are allowed. A null intent and
     * unknown actions are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_DEVICE_REFRESH.equals(action)) {

                final int deviceId = intent.getIntExtra(EXTRA_DEVICE_ID, -1);

                // A missing extra gives -1; ids of zero or below are logged and dropped.
                if (deviceId > 0) {
                    handleRefresh(deviceId);
                } else {
                    Timber.d("Received an invalid deviceId: \"" + deviceId + "\"");
                }

            } else if (ACTION_DEVICE_GET_ALL.equals(action)) {

                handleGetAll();

            }

        }

    }

    /**
     * Handle Refresh action in the provided background thread with the provided
     * parameters.
     */
    private void handleRefresh(int id) {

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            try {
                // Synchronous call. A status other than 200 is only logged, and exceptions are
                // caught so the worker keeps serving queued intents.
                if (mapApi.refresh(id).getStatus() == 200) {
                    Timber.i("Refreshing device with id: \"" + id + "\"");
                } else {
                    Timber.e("Error refreshing device with id: \"" + id + "\"");
                }

            } catch (Exception e) {
                Timber.e(e, "Unable to refresh device");
            }
        } else {
            // In demo mode no request is sent; DemoManager supplies the location.
            DemoManager.INSTANCE.sendNewLocation(this, id);
        }
    }

    private void handleGetAll() {

        try {

            Timber.d("Getting all devices & safezones (Timer).");

            // Blocking fetch of data, as its been scheduled and running inside a seperate background service thread.
            imageManager.updateAll(true);
            deviceService.getDevicesWithSafeZones(this, true);

        } catch (Exception e) {
            // ACTION_DEVICES_ON_REFRESH is sent from this method only when one of the calls above
            // throws.
            Timber.e("Error in handleGetAll(): " + e.getMessage());

            // Broadcast the refresh action so listeners can handle the failure.
            sendIntent();
        }

    }

    // Broadcast the refresh action.
    private void sendIntent() {

        // Construct our Intent specifying the action
        Intent intent = new Intent(ACTION_DEVICES_ON_REFRESH);
        // Send the broadcast
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

}
