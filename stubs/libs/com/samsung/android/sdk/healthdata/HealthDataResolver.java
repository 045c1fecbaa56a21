// Stand-in for the Samsung Health Data SDK: reads records of a data type from the stand-in's
// store, by local time range.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Rows come from StandInHealthStore in this process and are wrapped in a holder whose result is
 * already set, where the SDK queries Samsung Health.
 */
public class HealthDataResolver {
    private final HealthDataStore store;
    private final Handler handler;

    public HealthDataResolver(HealthDataStore store, Handler handler) {
        this.store = store;
        this.handler = handler;
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        if (!store.connected) {
            throw new IllegalStateException("The store is not connected");
        }
        List<HealthData> rows = StandInHealthStore.read(request.dataType, request.startProperty, request.offsetProperty,
                request.startTime, request.endTime);
        return new ReadyResultHolder<>(new ReadResult(rows), handler);
    }

    public static class ReadRequest {
        private final String dataType;
        private final String startProperty;
        private final String offsetProperty;
        private final long startTime;
        private final long endTime;

        private ReadRequest(Builder builder) {
            dataType = builder.dataType;
            startProperty = builder.startProperty;
            offsetProperty = builder.offsetProperty;
            startTime = builder.startTime;
            endTime = builder.endTime;
        }

        public static class Builder {
            private String dataType;
            private String startProperty;
            private String offsetProperty;
            private long startTime = Long.MIN_VALUE;
            private long endTime = Long.MAX_VALUE;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            /** The stand-in always returns every property of a record. */
            public Builder setProperties(String[] properties) {
                return this;
            }

            /** Keeps records whose start (plus its time offset, i.e. local time) is in [start, end). */
            public Builder setLocalTimeRange(String startTimeProperty, String timeOffsetProperty, long startTime, long endTime) {
                this.startProperty = startTimeProperty;
                this.offsetProperty = timeOffsetProperty;
                this.startTime = startTime;
                this.endTime = endTime;
                return this;
            }

            public ReadRequest build() {
                if (dataType == null) {
                    throw new IllegalStateException("No data type is set");
                }
                return new ReadRequest(this);
            }
        }
    }

    public static class ReadResult extends HealthResultHolder.BaseResult implements Iterable<HealthData> {
        private final List<HealthData> rows;

        ReadResult(List<HealthData> rows) {
            this.rows = Collections.unmodifiableList(rows);
        }

        @Override
        public Iterator<HealthData> iterator() {
            return rows.iterator();
        }

        /**
         * This does nothing here; in the SDK it releases the cursor behind the result.
         */
        public void close() {
        }
    }
}
