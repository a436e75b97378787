/*
 * Retrofit log adapter that forwards each log chunk to Timber under the API1 tag. Unless full logs
 * are enabled in preferences, it replaces chunks that look like login requests, access tokens,
 * email parameters, user profiles or passwords with a fixed note.
 */
package com.ralsato.api.v2;

import android.text.TextUtils;

import com.ralsato.AppPreferencesManager;

import retrofit.android.AndroidLog;

import timber.log.Timber;

public class ReleaseLogger extends AndroidLog {
    private static String TAG = "API1";
    private AppPreferencesManager appPreferencesManager;

    ReleaseLogger(AppPreferencesManager appPreferencesManager, String tag) {
        super(tag);
        this.appPreferencesManager = appPreferencesManager;
    }

    @Override
    public void logChunk(String chunk) {
        // A null preferences manager counts as full logs being off, so masking stays on.
        boolean fullLogsMode = appPreferencesManager != null && appPreferencesManager.isFullLogs();
        if (!TextUtils.isEmpty(chunk) && !fullLogsMode) {
            // The checks run in order and the first match wins. For example, a chunk holding
            // access_token that also holds WhiteLabelId and Email is logged as the token note.
            if (chunk.contains("username") && chunk.contains("password") && chunk.contains("build")) {
                Timber.tag(TAG).d("Login running...");
                return;
            } else if (chunk.contains("access_token")) {
                Timber.tag(TAG).d("Received access token.");
                return;
            } else if (chunk.contains("WhiteLabelId") && chunk.contains("Email")) {
                Timber.tag(TAG).d("Email parameter");
                return;
            } else if (chunk.contains("Id") && chunk.contains("Phone") && chunk.contains("Email")) {
                Timber.tag(TAG).d("Receiving User Profile reply.");
                return;
            } else if (chunk.contains("{\"password\":")) {
                Timber.tag(TAG).d("Password parameter");
                return;
            }
        }

        Timber.tag(TAG).d(chunk);
    }
}
