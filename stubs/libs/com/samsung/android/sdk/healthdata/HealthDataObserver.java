// Stand-in for the Samsung Health Data SDK: told when records of a data type change in the
// stand-in's store.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

/**
 * Observers are kept by StandInHealthStore, not by the Samsung Health service; the store argument
 * is only null-checked.
 */
public abstract class HealthDataObserver {
    final Handler handler;

    public HealthDataObserver(Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public abstract void onChange(String dataTypeName);

    public static void addObserver(HealthDataStore store, String dataTypeName, HealthDataObserver observer) {
        if (store == null || dataTypeName == null || observer == null) {
            throw new IllegalArgumentException("Invalid argument");
        }
        StandInHealthStore.addObserver(dataTypeName, observer);
    }

    public static void removeObserver(HealthDataStore store, HealthDataObserver observer) {
        if (store == null || observer == null) {
            throw new IllegalArgumentException("Invalid argument");
        }
        StandInHealthStore.removeObserver(observer);
    }
}
