// Stand-in for play-services-fitness (Google Fit), which no registry here serves. Entry point:
// the APIs a GoogleApiClient adds (their clients connect at once, without Play services) and the
// recording, history and config interfaces, whose step readings come from StandInStepStore.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api<Api.ApiOptions.NoOptions> SENSORS_API = StandInClient.api("Fitness.SENSORS_API");
    public static final Api<Api.ApiOptions.NoOptions> RECORDING_API = StandInClient.api("Fitness.RECORDING_API");
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = StandInClient.api("Fitness.HISTORY_API");
    public static final Api<Api.ApiOptions.NoOptions> CONFIG_API = StandInClient.api("Fitness.CONFIG_API");

    public static final RecordingApi RecordingApi = StandInStepStore.API;
    public static final HistoryApi HistoryApi = StandInStepStore.API;
    public static final ConfigApi ConfigApi = StandInStepStore.API;

    private Fitness() {
    }
}
