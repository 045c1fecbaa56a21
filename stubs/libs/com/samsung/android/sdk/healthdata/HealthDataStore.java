// Stand-in for the Samsung Health Data SDK: the connection to the health data store. It connects
// to the stand-in's own store (StandInHealthStore) instead of the Samsung Health app, and reports
// the outcome to its listener on the main thread, as the SDK does.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HealthDataStore {
    private final Context context;
    private final ConnectionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    boolean connected;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void connectService() {
        if (context == null) {
            throw new IllegalStateException("Context is not specified(null)");
        }
        if (!HealthDataService.initialized) {
            throw new IllegalStateException("HealthDataService is not initialized correctly");
        }
        final int errorCode = StandInHealthStore.getConnectionError();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode != 0) {
                    listener.onConnectionFailed(new HealthConnectionErrorResult(errorCode, errorCode != 1 && errorCode != 8));
                } else {
                    connected = true;
                    listener.onConnected();
                }
            }
        });
    }

    public void disconnectService() {
        if (!connected) {
            return;
        }
        connected = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected();
            }
        });
    }

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }
}
