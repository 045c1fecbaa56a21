// Stand-in for Firebase Instance ID (firebase-iid), which is not served here. It hands out the push
// token of this installation: the token is made locally (a random id) the first time it is asked
// for and then kept for the life of the process, so every caller gets the same token.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The push token of this installation, made on the first call. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** Replaces the token with a new one, as the push service does from time to time (the stand-in's own call); whoever
     *  refreshes it then calls onTokenRefresh() of the app's FirebaseInstanceIdService. Returns the new token. */
    public synchronized String refreshToken() {
        token = null;
        return getToken();
    }
}
