// Stand-in for the Samsung Health Data SDK: data permissions. The stand-in has nobody to ask, so
// a request grants what it asks for; the grants live in StandInHealthStore.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Both calls need a connected store and a non-empty key set, and the answers come from
 * StandInHealthStore rather than Samsung Health.
 */
public class HealthPermissionManager {
    private final HealthDataStore store;

    public HealthPermissionManager(HealthDataStore store) {
        this.store = store;
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        if (keys == null || keys.isEmpty()) {
            throw new IllegalArgumentException("Invalid permission key set");
        }
        if (!store.connected) {
            throw new IllegalStateException("The store is not connected");
        }
        Map<PermissionKey, Boolean> result = new HashMap<>();
        for (PermissionKey key : keys) {
            result.put(key, StandInHealthStore.isGranted(key));
        }
        return result;
    }

    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity) {
        if (keys == null || keys.isEmpty() || activity == null) {
            throw new IllegalArgumentException("Invalid argument");
        }
        if (!store.connected) {
            throw new IllegalStateException("The store is not connected");
        }
        Map<PermissionKey, Boolean> result = new HashMap<>();
        for (PermissionKey key : keys) {
            result.put(key, StandInHealthStore.request(key));
        }
        // No permission screen is shown on the activity; the holder's result is already set,
        // holding what StandInHealthStore.request returned for each key.
        return new ReadyResultHolder<>(new PermissionResult(result), null);
    }

    public enum PermissionType {
        READ, WRITE
    }

    public static class PermissionKey {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof PermissionKey && ((PermissionKey) other).dataType.equals(dataType)
                    && ((PermissionKey) other).permissionType == permissionType;
        }

        @Override
        public int hashCode() {
            return dataType.hashCode() * 31 + permissionType.hashCode();
        }
    }

    public static class PermissionResult extends HealthResultHolder.BaseResult {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            this.resultMap = Collections.unmodifiableMap(resultMap);
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return resultMap;
        }
    }
}
