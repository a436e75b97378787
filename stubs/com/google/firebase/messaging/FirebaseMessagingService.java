// Stand-in for the Firebase Cloud Messaging class FirebaseMessagingService: Firebase is not
// served to this build and no push reaches it here; the host calls these methods directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /** Called with each message that arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called with each new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
