// Stand-in for play-services-fitness (Google Fit): the stand-in's own store of step readings,
// which a test or a run fills with addSteps, the history calls that Fitness answers from it, and
// the recording and config calls, which always succeed. Results are ready at once; the client is
// not consulted.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Answers the Fitness recording, history and config calls from an in-process list of step readings
 * filled by addSteps, unlike Google Fit, which reads the user's recorded data. subscribe and
 * disableFit succeed without doing anything, every result is ready at once, and the client
 * argument is ignored.
 */
public final class StandInStepStore implements RecordingApi, HistoryApi, ConfigApi {
    static final StandInStepStore API = new StandInStepStore();

    /** One reading: steps taken between two instants (epoch milliseconds). */
    private static final class Reading {
        final long startMillis;
        final long endMillis;
        final int steps;

        Reading(long startMillis, long endMillis, int steps) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.steps = steps;
        }
    }

    private static final List<Reading> readings = new ArrayList<>();

    private StandInStepStore() {
    }

    /** Records that the user took {@code steps} steps between the two instants. */
    public static synchronized void addSteps(long startMillis, long endMillis, int steps) {
        readings.add(new Reading(startMillis, endMillis, steps));
    }

    /** Forgets every reading. */
    public static synchronized void clear() {
        readings.clear();
    }

    /**
     * The data set of one source over [start, end): one point, stamped at the window's last
     * millisecond, when any reading starts inside.
     */
    private static synchronized DataSet sum(DataSource source, long startMillis, long endMillis) {
        DataSet dataSet = new DataSet(source);
        int total = 0;
        boolean any = false;
        for (Reading reading : readings) {
            // A reading counts wholly in the window its start falls in and is never split across
            // bucket edges: 10:59 to 11:05 with 60 steps adds all 60 to the 10:00 to 11:00 bucket.
            if (reading.startMillis >= startMillis && reading.startMillis < endMillis) {
                total += reading.steps;
                any = true;
            }
        }
        if (any) {
            dataSet.add(new DataPoint(source, endMillis - 1, total));
        }
        return dataSet;
    }

    @Override
    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> disableFit(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        midnight.add(Calendar.DATE, 1);
        DataSource source = new DataSource.Builder().setDataType(dataType).setType(DataSource.TYPE_DERIVED)
                .setStreamName("daily_total").setAppPackageName("com.google.android.gms").build();
        DataSet total = sum(source, start, Math.min(System.currentTimeMillis() + 1, midnight.getTimeInMillis()));
        return PendingResults.immediatePendingResult(new DailyTotalResult(Status.RESULT_SUCCESS, total));
    }

    @Override
    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        for (long start = request.getStartTime(TimeUnit.MILLISECONDS); start < end; start += step) {
            long bucketEnd = Math.min(start + step, end);
            List<DataSet> dataSets = new ArrayList<>();
            for (int i = 0; i < request.getAggregatedDataSources().size(); i++) {
                DataType outputType = request.getAggregatedDataTypes().get(i);
                DataSource input = request.getAggregatedDataSources().get(i);
                DataSource output = new DataSource.Builder().setDataType(outputType).setType(DataSource.TYPE_DERIVED)
                        .setStreamName(input.getStreamName()).setAppPackageName(input.getAppPackageName()).build();
                dataSets.add(sum(output, start, bucketEnd));
            }
            buckets.add(new Bucket(dataSets));
        }
        return PendingResults.immediatePendingResult(new DataReadResult(Status.RESULT_SUCCESS, buckets));
    }
}
