package unnamed;

import activity.userprofile.MainActivity;

import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Step sync from Samsung Health, started by MainActivity once the step-count read permission is
 * granted. It reads today's step total and reads it again each time Samsung Health reports new
 * step data; each total goes to the server through MainActivity.collectSteps, keyed by the day
 * (yyyy-MM-dd). MainActivity.disconnectHealth removes the observer.
 */
public final class SHealthSession {

    public final HealthDataStore store;

    public final HealthDataObserver observer = new HealthDataObserver(null) {
        @Override
        public void onChange(String dataTypeName) {
            readTodaySteps();
        }
    };

    public SHealthSession(HealthDataStore store) {
        this.store = store;
    }

    public void start() {
        HealthDataObserver.addObserver(store, HealthConstants.StepCount.HEALTH_DATA_TYPE, observer);
        readTodaySteps();
    }

    /**
     * Sums the step counts recorded between today's local midnight and the next one.
     */
    private void readTodaySteps() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startTime = today.getTimeInMillis();
        final String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.getTime());
        today.add(Calendar.DATE, 1);
        long endTime = today.getTimeInMillis();

        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(HealthConstants.StepCount.HEALTH_DATA_TYPE)
                .setProperties(new String[]{HealthConstants.StepCount.COUNT})
                .setLocalTimeRange(HealthConstants.StepCount.START_TIME, HealthConstants.StepCount.TIME_OFFSET,
                        startTime, endTime)
                .build();
        new HealthDataResolver(store, null).read(request).setResultListener(result -> {
            int count = 0;
            try {
                for (HealthData data : result) {
                    count += data.getInt(HealthConstants.StepCount.COUNT);
                }
            } finally {
                result.close();
            }
            HashMap<String, Integer> steps = new HashMap<>();
            steps.put(day, count);
            MainActivity.getInstance().collectSteps(steps);
        });
    }
}
