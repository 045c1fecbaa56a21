// Stand-in for the Samsung Health Data SDK: one record of a data type, read by property name.
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;

public class HealthData {
    private final Map<String, Object> values = new HashMap<>();

    HealthData() {
    }

    void put(String property, Object value) {
        values.put(property, value);
    }

    public int getInt(String property) {
        Object value = values.get(property);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String property) {
        Object value = values.get(property);
        return value == null ? 0L : ((Number) value).longValue();
    }
}
