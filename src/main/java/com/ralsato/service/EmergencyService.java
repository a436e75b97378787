/*
 * Starts or stops an emergency for a device on a background IntentService and shows a system
 * notification when the server accepts the change. The static startEmergency and stopEmergency
 * helpers put an action and a device id into an intent. onHandleIntent routes that intent to the
 * matching handler, which calls DeviceApi. On a 200 reply the handler creates the notification
 * channel if needed and posts a start or stop notification. The start notification carries a stop
 * button whose PendingIntent sends the stop action back to this service.
 */
package com.ralsato.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.api.FilipResponseCallback;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.model.Device;

import java.util.Date;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class EmergencyService extends IntentService {

    /**
     * Set in onCreate by the application's injector, before any intent is handled.
     */
    @Inject DeviceApi deviceApi;

    private static final String ACTION_START_EMERGENCY = "com.ralsato.service.action.start";
    private static final String ACTION_STOP_EMERGENCY = "com.ralsato.service.action.stop";

    private static final String EXTRA_DEVICE_ID = "com.ralsato.service.extra.deviceId";

    /**
     * Channel id, name and description used on Android 8.0 and later, where a notification appears
     * only once its channel exists.
     */
    private static String NOTIFICATION_CHANNEL_ID = "emergency_channel_id_01";
    private static String NOTIFICATION_NAME = "Emergency Notification";
    private static String NOTIFICATION_DESCRIPTION = "Channel emergency";


    @Override
    public void onCreate() {

        // Injection follows immediately so that deviceApi is set before onHandleIntent runs.
        super.onCreate();

        ((RalsaToApplication) getApplication()).inject(this);

    }

    public static void startEmergency(Context context, Device device) {

        Intent intent = new Intent(context, EmergencyService.class);
        intent.setAction(ACTION_START_EMERGENCY);
        // A null device throws NullPointerException here, before any intent is sent.
        intent.putExtra(EXTRA_DEVICE_ID, device.getId());
        context.startService(intent);
    }

    public static void stopEmergency(Context context, int deviceId) {

        Intent intent = new Intent(context, EmergencyService.class);
        intent.setAction(ACTION_STOP_EMERGENCY);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        context.startService(intent);

    }

    public EmergencyService() {
        super("EmergencyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A missing extra gives -1, which is still sent to the API and used as the
            // notification id.
            final int deviceId = intent.getIntExtra(EXTRA_DEVICE_ID, -1);

            // Unknown actions are ignored. IntentService handles intents one at a time on its
            // worker thread.
            if (ACTION_START_EMERGENCY.equals(action)) {
                handleStartEmergency(deviceId);
            } else if (ACTION_STOP_EMERGENCY.equals(action)) {
                handleStopEmergency(deviceId);
            }
        }
    }

    /**
     * Below API 26 nothing is done. On newer versions the channel is created once, and later calls
     * find it and skip creation.
     */
    private void CheckNotificationChannel(NotificationManager manager) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID,
                                NOTIFICATION_NAME,
                                NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription(NOTIFICATION_DESCRIPTION);
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private void handleStartEmergency(final int deviceId) {

        deviceApi.startEmergency(deviceId, new FilipResponseCallback(this) {
            @Override public void success(Response response) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {

                    CheckNotificationChannel(notificationManager);

                    Notification notification = null;
                    if (response.getStatus() == 200) {
                        notification = createStartNotification(deviceId);
                    }
                    if (notification != null) {
                        // The device id doubles as the notification id, so a later stop
                        // notification for the same device replaces the start one.
                        notificationManager.notify(deviceId, notification);
                    }
                }
            }

            @Override public void failure(RetrofitError error) {
                // super.failure runs the shared FilipResponseCallback handling before this log
                // line.
                super.failure(error);
                Timber.i("An error has occurred when startEmergency: " + error.toString());
            }
        });
    }

    private void handleStopEmergency(final int deviceId) {

        deviceApi.stopEmergency(deviceId, new FilipResponseCallback(this) {
            @Override public void success(Response response) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (notificationManager != null) {

                    CheckNotificationChannel(notificationManager);

                    Notification notification = null;
                    if (response.getStatus() == 200) {
                        notification = createStopNotification();
                    }
                    if (notification != null) {
                        notificationManager.notify(deviceId, notification);
                    }
                }
            }

            @Override public void failure(RetrofitError error) {
                super.failure(error);
                Timber.i("An error has occurred when stopEmergency: " + error.toString());
            }
        });
    }

    private Notification createStartNotification(int deviceId) {

        Intent stopIntent = new Intent(getApplicationContext(), EmergencyService.class);
        stopIntent.setAction(ACTION_STOP_EMERGENCY);
        stopIntent.putExtra(EXTRA_DEVICE_ID, deviceId);
        // Using the device id as the request code keeps each device's stop PendingIntent separate,
        // and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getService(this, deviceId, stopIntent, PendingIntent.FLAG_ONE_SHOT);

        // The current Date fills the format argument of the string resource, stamping the time the
        // server confirmed the start.
        String content = getString(R.string.notification_emergency_started_content, new Date());

        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setTicker(getString(R.string.notification_emergency_started_ticker))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_emergency_started_title))
                .setContentText(content)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .addAction(android.R.drawable.ic_delete,
                        getString(R.string.notification_emergency_started_button_stop),
                        pendingIntent)
                .build();
    }

    private Notification createStopNotification() {

        // Same layout as the start notification but with no action button, since there is nothing
        // left to stop.
        String content = getString(R.string.notification_emergency_stopped_content, new Date());

        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setTicker(getString(R.string.notification_emergency_stopped_ticker))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_emergency_stopped_title))
                .setContentText(content)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .build();
    }
}
