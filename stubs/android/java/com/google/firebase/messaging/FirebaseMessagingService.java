/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging). Google's push
 * service can't be reached here: a message reaches the app when a RemoteMessage is handed to
 * onMessageReceived, and a new token through onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
