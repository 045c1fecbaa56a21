// Stand-in for play-services-fitness (Google Fit): today's total of one data type.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public final class DailyTotalResult implements Result {
    private final Status status;
    private final DataSet total;

    /** Used by the stand-in's history reads. */
    public DailyTotalResult(Status status, DataSet total) {
        this.status = status;
        this.total = total;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public DataSet getTotal() {
        return total;
    }
}
