// Stand-in for play-services-fitness (Google Fit): a history read of aggregated data over a time
// range, bucketed by time.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds a history read of aggregated data bucketed by time. This stub offers only
 * aggregate(DataSource, DataType) and bucketByTime, while the Google Fit builder also has read()
 * for detailed data, aggregate by DataType and other bucketing strategies such as
 * bucketByActivityType. build() rejects a request with no source, a start at or before zero, an
 * end not after the start, or no bucket size.
 */
public final class DataReadRequest {
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;
    private final List<DataSource> aggregatedSources;
    private final List<DataType> aggregatedTypes;

    private DataReadRequest(Builder builder) {
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
        aggregatedSources = Collections.unmodifiableList(builder.aggregatedSources);
        aggregatedTypes = Collections.unmodifiableList(builder.aggregatedTypes);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataSource> getAggregatedDataSources() {
        return aggregatedSources;
    }

    /** The output type of each aggregated source, in the same order. */
    public List<DataType> getAggregatedDataTypes() {
        return aggregatedTypes;
    }

    public static final class Builder {
        private long startMillis;
        private long endMillis;
        private long bucketMillis;
        private final List<DataSource> aggregatedSources = new ArrayList<>();
        private final List<DataType> aggregatedTypes = new ArrayList<>();

        public Builder aggregate(DataSource dataSource, DataType outputDataType) {
            if (dataSource == null) {
                throw new IllegalArgumentException("Attempting to add a null data source");
            }
            if (!DataType.getAggregatesForInput(dataSource.getDataType()).contains(outputDataType)) {
                throw new IllegalArgumentException("Invalid output aggregate data type specified: "
                        + dataSource.getDataType() + " -> " + outputDataType);
            }
            if (!aggregatedSources.contains(dataSource)) {
                aggregatedSources.add(dataSource);
                aggregatedTypes.add(outputDataType);
            }
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            if (bucketMillis != 0) {
                throw new IllegalArgumentException("Bucketing strategy already set");
            }
            if (duration <= 0) {
                throw new IllegalArgumentException("Must specify a valid minimum duration for an activity segment: " + duration);
            }
            bucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            if (aggregatedSources.isEmpty()) {
                throw new IllegalStateException("Must add at least one data source (aggregated or detailed)");
            }
            if (startMillis <= 0) {
                throw new IllegalStateException("Invalid start time: " + startMillis);
            }
            if (endMillis <= startMillis) {
                throw new IllegalStateException("Invalid end time: " + endMillis);
            }
            if (bucketMillis == 0) {
                throw new IllegalStateException("Must specify a valid bucketing strategy while requesting aggregation");
            }
            return new DataReadRequest(this);
        }
    }
}
