// Stand-in for the Samsung Health Data SDK: the stand-in's own health data store, which a test or
// a run fills (addStepCount) and configures (setConnectionError); HealthDataStore, the permission
// manager, the resolver and the observers work against it.
package com.samsung.android.sdk.healthdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class StandInHealthStore {
    private static final Map<String, List<HealthData>> records = new HashMap<>();
    private static final Set<HealthPermissionManager.PermissionKey> granted = new HashSet<>();
    private static final Map<HealthDataObserver, String> observers = new HashMap<>();
    private static int connectionError = 0;

    private StandInHealthStore() {
    }

    /** Adds a step-count record and tells the step-count observers. */
    public static void addStepCount(long startMillis, long endMillis, int count) {
        HealthData data = new HealthData();
        data.put(HealthConstants.StepCount.START_TIME, startMillis);
        data.put(HealthConstants.StepCount.END_TIME, endMillis);
        data.put(HealthConstants.StepCount.TIME_OFFSET, (long) TimeZone.getDefault().getOffset(startMillis));
        data.put(HealthConstants.StepCount.COUNT, count);
        List<HealthDataObserver> toNotify = new ArrayList<>();
        synchronized (StandInHealthStore.class) {
            List<HealthData> list = records.get(HealthConstants.StepCount.HEALTH_DATA_TYPE);
            if (list == null) {
                list = new ArrayList<>();
                records.put(HealthConstants.StepCount.HEALTH_DATA_TYPE, list);
            }
            list.add(data);
            for (Map.Entry<HealthDataObserver, String> entry : observers.entrySet()) {
                if (entry.getValue().equals(HealthConstants.StepCount.HEALTH_DATA_TYPE)) {
                    toNotify.add(entry.getKey());
                }
            }
        }
        for (final HealthDataObserver observer : toNotify) {
            observer.handler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onChange(HealthConstants.StepCount.HEALTH_DATA_TYPE);
                }
            });
        }
    }

    /** The error code the next connection fails with (2, 4, 6, 9...), or 0 to connect. */
    public static synchronized void setConnectionError(int errorCode) {
        connectionError = errorCode;
    }

    /** Forgets every record, grant and observer, and lets connections succeed again. */
    public static synchronized void clear() {
        records.clear();
        granted.clear();
        observers.clear();
        connectionError = 0;
    }

    static synchronized int getConnectionError() {
        return connectionError;
    }

    static synchronized boolean isGranted(HealthPermissionManager.PermissionKey key) {
        return granted.contains(key);
    }

    static synchronized boolean request(HealthPermissionManager.PermissionKey key) {
        // Every key is granted at once and reported as granted, with no consent screen, unlike
        // Samsung Health, whose permission request asks the user.
        granted.add(key);
        return true;
    }

    static synchronized void addObserver(String dataType, HealthDataObserver observer) {
        observers.put(observer, dataType);
    }

    static synchronized void removeObserver(HealthDataObserver observer) {
        observers.remove(observer);
    }

    static synchronized List<HealthData> read(String dataType, String startProperty, String offsetProperty, long start, long end) {
        List<HealthData> result = new ArrayList<>();
        List<HealthData> list = records.get(dataType);
        if (list == null) {
            return result;
        }
        for (HealthData data : list) {
            if (startProperty != null) {
                long local = data.getLong(startProperty) + (offsetProperty != null ? data.getLong(offsetProperty) : 0L);
                if (local < start || local >= end) {
                    continue;
                }
            }
            result.add(data);
        }
        return result;
    }
}
