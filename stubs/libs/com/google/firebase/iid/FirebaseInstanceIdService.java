// Stand-in for Firebase Instance ID's FirebaseInstanceIdService, which is not served here. A plain
// service that nothing binds to; whoever refreshes the push token calls onTokenRefresh() on it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token of FirebaseInstanceId has changed. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
