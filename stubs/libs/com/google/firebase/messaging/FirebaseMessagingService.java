// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which is not served here. A
// plain service that nothing binds to; whoever delivers a push message hands it to
// onMessageReceived(RemoteMessage).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each push message delivered to this app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
