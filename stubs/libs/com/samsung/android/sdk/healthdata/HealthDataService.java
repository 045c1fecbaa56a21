// Stand-in for the Samsung Health Data SDK, which no registry serves: initialising the SDK only
// records that it was done, as HealthDataStore.connectService requires.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {
    static boolean initialized;

    public HealthDataService() {
    }

    public void initialize(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            throw new IllegalArgumentException("context is invalid.");
        }
        initialized = true;
    }
}
