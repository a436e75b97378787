package com.ralsato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Keeps the network state of the phone. The state is read once in Start, then on every
 * CONNECTIVITY_ACTION broadcast and on every startChecking call. Listeners registered under a key
 * hear when the connection goes from available to lost and back.
 */
public enum ConnectionManager {
    INSTANCE;

    public interface CallBack {
        void onConnectionAvailable();

        void onConnectionLost();
    }

    private Context mContext;
    private volatile boolean mbConnected = false;
    private final Map<String, CallBack> mListeners = new HashMap<>();

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("Connectivity changed.");
            updateState();
        }
    };

    /**
     * Reads the current state and registers the receiver on the application context, which lives
     * as long as the process.
     */
    public void Start(Context context) {
        mContext = context.getApplicationContext();
        mbConnected = readConnected();
        Timber.i("ConnectionManager started: connected=" + mbConnected + ", airplane=" + isAirPlaneMode());
        mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Reads the state again now and tells the listeners if it changed.
     */
    public void startChecking() {
        Timber.i("startChecking()");
        updateState();
    }

    /**
     * A network is connected, whatever the airplane mode.
     */
    public boolean isConnectedOk() {
        return mbConnected;
    }

    public boolean isAirPlaneMode() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Ready for a network call: airplane mode is off and a network is connected.
     */
    public boolean isConnectedAndReady() {
        return !isAirPlaneMode() && isConnectedOk();
    }

    /**
     * One listener per key; adding under a key already used replaces the previous listener.
     */
    public void addListener(String key, CallBack callBack) {
        synchronized (mListeners) {
            mListeners.put(key, callBack);
        }
    }

    /**
     * Removes the key only while it still holds this listener.
     */
    public void removeListener(String key, CallBack callBack) {
        synchronized (mListeners) {
            if (mListeners.get(key) == callBack) {
                mListeners.remove(key);
            }
        }
    }

    private boolean readConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void updateState() {
        boolean connected = readConnected();
        boolean changed = connected != mbConnected;
        mbConnected = connected;

        if (!changed) {
            return;
        }

        Timber.i("Connection " + (connected ? "available" : "lost"));

        // Copied first, so a listener may add or remove listeners from its callback.
        List<CallBack> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners.values());
        }
        for (CallBack callBack : listeners) {
            if (connected) {
                callBack.onConnectionAvailable();
            } else {
                callBack.onConnectionLost();
            }
        }
    }
}
