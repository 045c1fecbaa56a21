// Stand-in for play-services-fitness (Google Fit): the aggregated data sets of one time bucket.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Bucket {
    private final List<DataSet> dataSets;

    /** Used by the stand-in's history reads. */
    public Bucket(List<DataSet> dataSets) {
        this.dataSets = Collections.unmodifiableList(new ArrayList<>(dataSets));
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
