/*
 * Sends OkHttp's HTTP log lines to Timber under the API tag, masking lines that look like contact
 * data unless full logs are enabled in the app preferences.
 */
package com.ralsato.api.v2;

import android.support.annotation.NonNull;

import com.ralsato.AppPreferencesManager;

import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

class AndroidLogger implements HttpLoggingInterceptor.Logger {
    private static String TAG = "API";

    private AppPreferencesManager appPreferencesManager;

    public AndroidLogger(AppPreferencesManager appPreferencesManager) {
        this.appPreferencesManager = appPreferencesManager;
    }

    @Override
    public void log(@NonNull String mes) {
        // A null preferences manager counts as full logs being off, so masking still applies.
        boolean isFullLogs = appPreferencesManager != null && appPreferencesManager.isFullLogs();
        // Contact replies are not logged in full unless full logs are enabled
        if (mes.contains("id")
                && mes.contains("phone")
                && mes.contains("email")
                && !isFullLogs) {
            Timber.tag(TAG).d("Receiving Contact reply.");
            return;
        }
        Timber.tag(TAG).d(mes);
    }
}
