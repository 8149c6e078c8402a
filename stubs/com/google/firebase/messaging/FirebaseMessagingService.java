// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry serves here.
// A push service: the host delivers a message by calling onMessageReceived (or a new token by onNewToken).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
