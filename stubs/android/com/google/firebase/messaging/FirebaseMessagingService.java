package com.google.firebase.messaging;

// Stand-in for Firebase Cloud Messaging's service base class (firebase-messaging is not served here):
// a plain Service; the host delivers messages by calling onMessageReceived itself.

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
