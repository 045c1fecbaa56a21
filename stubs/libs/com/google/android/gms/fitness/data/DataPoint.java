// Stand-in for play-services-fitness (Google Fit): one reading, stamped at the end of the
// interval it covers (kept in nanoseconds), with one value per field of its data type.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final long timestampNanos;
    private final Value[] values;

    /** Used by the stand-in's history reads: the time stamp in milliseconds, one int per field. */
    public DataPoint(DataSource dataSource, long timestampMillis, int... values) {
        this.dataSource = dataSource;
        this.timestampNanos = TimeUnit.MILLISECONDS.toNanos(timestampMillis);
        this.values = new Value[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = new Value(values[i]);
        }
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public long getTimestamp(TimeUnit unit) {
        return unit.convert(timestampNanos, TimeUnit.NANOSECONDS);
    }

    public Value getValue(Field field) {
        return values[getDataType().indexOf(field)];
    }
}
