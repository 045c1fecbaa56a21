// Stand-in for play-services-fitness (Google Fit): the data points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    /** Used by the stand-in's history reads. */
    public DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Used by the stand-in's history reads. */
    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }
}
