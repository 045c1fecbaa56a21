// Stand-in for play-services-fitness (Google Fit): the buckets a history read returns.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;

import java.util.Collections;
import java.util.List;

public final class DataReadResult implements Result {
    private final Status status;
    private final List<Bucket> buckets;

    /** Used by the stand-in's history reads. */
    public DataReadResult(Status status, List<Bucket> buckets) {
        this.status = status;
        this.buckets = Collections.unmodifiableList(buckets);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }
}
