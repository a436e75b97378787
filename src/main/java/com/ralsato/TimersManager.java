/*
 * Runs a single watchdog for refresh-location requests: a list of pending devices is set, a timer
 * is started, and each silent-location broadcast that arrives removes the matching device. When
 * the timer fires, every device still pending produces a modal dialog on the main thread, shown
 * over the registered activity if it is still alive, and dismissing a dialog notifies every
 * registered CallBack. Init must come before startRefreshLocationTimer, which does nothing
 * otherwise, and Release unregisters the receiver and cancels the timer. As an enum singleton, all
 * of this state is shared process-wide through INSTANCE.
 */
package com.ralsato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralsato.model.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

/* This enum implements a timeout in Filip application:
    - The timer to received a location from a device after a Refresh request.
*/
public enum TimersManager {
    INSTANCE;

    /**
     * TimeUnit turns 45 seconds into 45 000 ms, the unit Timer.schedule expects.
     */
    public final static Long REFRESH_LOCATION_TIMEOUT = TimeUnit.SECONDS.toMillis(45);   // 45 seconds

    /**
     * Lets Release unregister the receiver only if Init registered it, and gates
     * startRefreshLocationTimer.
     */
    private boolean mbInitialized = false;
    private Handler handler;
    private Timer mRefreshLocationTimer;
    /**
     * Devices still awaiting a location; the receiver removes entries under
     * synchronized(mDevicesList) as broadcasts arrive.
     */
    private List<Device> mDevicesList = new ArrayList<>();
    AppPreferencesManager mPreferencesManager = null;

    /**
     * Taken while mCurrentActivity is replaced and while the main-thread loop reads it to build
     * dialogs, so the two do not interleave.
     */
    static final Lock _locker = new ReentrantLock();
    private Activity mCurrentActivity = null;
    private List<CallBack> mCallbackListener = new ArrayList<>();

    /**
     * This interface provides timers callbacks
     */
    public interface CallBack {
        void onUpdateActivity();
    }

    /**
     * Some initializations before use Timers Manager like Shared Preferences ...
     * @param aPreferencesManager   Shared Preferences
     */
    public void Init(Context context, AppPreferencesManager aPreferencesManager) {
        // Clearing also calls Release, so calling Init a second time unregisters the earlier
        // receiver and cancels any running timer before registering again.
        clearDevicesForRefreshLocation(context);

        mPreferencesManager = aPreferencesManager;

        // 1. Register broadcast receiver to receive silent location notifications.
        IntentFilter filter = new IntentFilter("com.ralsato.action.silent_location");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        mbInitialized = true;
    }

    public void Init(Context context, AppPreferencesManager aPreferencesManager, List<Device> devices) {
        // Devices are set after Init, because Init clears the list.
        Init(context, aPreferencesManager);

        // Sets devices for refresh location process.
        setDevicesForRefreshLocation(devices);
    }

    /**
     * Releases Timers Manager.
     */
    public void Release(Context context) {
        // When Init was never called, only the flag is reset.
        if (mbInitialized) {
            if (mRefreshLocationTimer != null)
                mRefreshLocationTimer.cancel();

            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }

        mbInitialized = false;
    }

    /**
     * Sets Devices List for Refresh location process
     */
    public void setDevicesForRefreshLocation(List<Device> devices) {
        // The caller's elements are copied into this list, so later changes to the caller's list
        // do not affect the pending devices; a null argument makes addAll throw.
        mDevicesList.clear();
        mDevicesList.addAll(devices);
        Timber.i("setDevicesForRefreshLocation for " + mDevicesList.size() + " device(s)");
    }

    /**
     * Clears Devices List for Refresh location process
     */
    public void clearDevicesForRefreshLocation(Context context) {
        // Release also cancels the timer, so clearing the list stops any pending timeout as well.
        mDevicesList.clear();
        Release(context);
    }

    /**
     * Starts timer for receiving a location after a refresh request has been sent.
     * The timer always uses REFRESH_LOCATION_TIMEOUT.
     * @param aTimeOut  The requested delay, only logged
     * @return  True is the timer is started
     */
    public boolean startRefreshLocationTimer(Context context, long aTimeOut) {
        boolean bStarted = false;
        if (mbInitialized) {
            // Creates the timer ...
            if (mRefreshLocationTimer != null)
                mRefreshLocationTimer.cancel();
            // Any earlier timer is cancelled first, so only one timeout is pending. The local
            // refreshTimer lets the task cancel its own Timer even after mRefreshLocationTimer has
            // been replaced.
            final Timer refreshTimer = new Timer();
            mRefreshLocationTimer = refreshTimer;
            mRefreshLocationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread; the dialogs are posted to the
                    // main looper because views must be created on the UI thread.
                    if (mDevicesList.size() > 0) {
                        String deviceName = "";
                        synchronized (mDevicesList) {
                            for (Device aDevice : mDevicesList) {
                                if (deviceName.length() > 0) deviceName += ", ";
                                deviceName += aDevice.getId();
                            }
                        }

                        handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                _locker.lock();
                                // One dialog is shown per device still pending: two unanswered
                                // devices give two stacked dialogs, each needing its own OK.
                                for (Device aDevice : mDevicesList) {
                                    String message = String.format(context.getString(R.string.device_error_refresh_location),
                                            aDevice.getFirstName());
                                    Timber.e(message);

                                    // Falls back to the context given to startRefreshLocationTimer
                                    // when no activity is registered or when that activity is
                                    // finishing or destroyed.
                                    Context dialogContext = context;
                                    if ((mCurrentActivity != null) &&
                                            (!mCurrentActivity.isFinishing()) &&
                                            (!mCurrentActivity.isDestroyed()) ) {
                                        dialogContext = TimersManager.this.mCurrentActivity;
                                    }
                                    // Display a dialog info for user, nothing but OK ...
                                    AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
                                    // Not cancelable, so the dialog closes only through OK, which
                                    // is also the only path that notifies the listeners.
                                    builder.setTitle(R.string.app_name)
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Each OK press notifies all listeners, so with two
                                                    // pending devices every listener is called twice.
                                                    dialog.dismiss();
                                                    // Notifies registered listeners ...
                                                    for (TimersManager.CallBack aListener : mCallbackListener) {
                                                        aListener.onUpdateActivity();
                                                    }
                                                }
                                            });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                                _locker.unlock();
                            }
                        });

                    } else {
                        Timber.i("RefreshLocationTimer, no device.");
                    }

                    // The Timer's thread is stopped after this single run; each start creates a
                    // new Timer.
                    refreshTimer.cancel();
                }
            }, REFRESH_LOCATION_TIMEOUT);

            bStarted = true;
        }
        // The timeout argument appears only in this log line.
        Timber.i("startRefreshLocationTimer(" + aTimeOut + ")" + bStarted);

        return bStarted;
    }

    /**
     * Called by an activity to handle refresh location timer.
     * @param activity      The activity to register this refresh location timer.
     */
    public void registerRefreshLocationCallback(Activity activity) {

        if (activity != null) {
            Timber.i("registerRefreshLocationCallback for activity " + activity.getLocalClassName());
        } else {
            Timber.e("Error in registerRefreshLocationCallback! activity is null");
        }

        // A null activity is still stored, and dialogs then fall back to the timer's context.
        TimersManager.INSTANCE._locker.lock();
            mCurrentActivity = activity;
            displayCurrentActivity();
        TimersManager.INSTANCE._locker.unlock();
    }

    /**
     * Called by an activity to handle refresh location timer.
     * @param activity      The activity to unregister this refresh location timer.
     */
    public void unregisterRefreshLocationCallback(Activity activity) {
        Timber.i("unregisterRefreshLocationCallback for activity " + activity.getLocalClassName());

        // Only logs the activity currently registered; the stored reference is left as it is.
        TimersManager.INSTANCE._locker.lock();
            displayCurrentActivity();
        TimersManager.INSTANCE._locker.unlock();
    }

    /**
     * register the specified listener
     */
    public synchronized void addListener(String aNotifier, CallBack aImplementer) {
        // Duplicates are not checked, so adding the same CallBack twice makes it run twice per OK
        // press; ArrayList.remove in removeListener drops one occurrence per call.
        if (aImplementer != null) {
            mCallbackListener.add(aImplementer);
            Timber.i("TimersManager listener added for " + aNotifier);
        }
    }

    /**
     * unregister the specified listener
     */
    public synchronized void removeListener(String aNotifier, CallBack aImplementer) {
        if (aImplementer != null) {
            mCallbackListener.remove(aImplementer);
            Timber.i("TimersManager listener removed for " + aNotifier);
        }
    }

    /**
     * Displays current timer activity
     */
    private void displayCurrentActivity() {
        if (mCurrentActivity != null) {
            Timber.i("Current activity for RefreshLocationCallback is : " + mCurrentActivity.getLocalClassName());
        } else {
            Timber.e("There is no activity for RefreshLocationCallback");
        }
    }

    /**
     * Broadcast receiver, to receive and handle silent location notifications
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Compared case-insensitively with the action that Init registered the receiver for.
            if ((!TextUtils.isEmpty(action)) && (action.equalsIgnoreCase("com.ralsato.action.silent_location"))) {
                // Handles "Silent location notification".
                int deviceId = intent.getIntExtra("deviceId", -1);

                // Looks if device exist in mDevicesList ...
                synchronized (mDevicesList) {
                    // A missing deviceId extra yields -1. The index i counts up to the first
                    // match: a match at the third entry leaves i at 2 for remove(int).
                    int i = 0;
                    boolean bFound = false;
                    for (Device device: mDevicesList) {
                        if (device.getId().compareTo(deviceId) == 0) {
                            bFound = true;
                            break;
                        }
                        i++;
                    }
                    if (bFound) {
                        Timber.i("-> Receive silent location for device #"+ deviceId + ", Ok!");
                        // Removing by index after the loop has exited avoids changing the list
                        // while iterating over it.
                        mDevicesList.remove(i);
                    } else {
                        Timber.e("Receive silent location for device #"+ deviceId + ". Ignored");
                    }
                }
            }
        }
    };
}
