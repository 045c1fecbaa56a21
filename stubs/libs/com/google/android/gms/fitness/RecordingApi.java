// Stand-in for play-services-fitness (Google Fit): subscribing to a data type always succeeds.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public interface RecordingApi {
    PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType);
}
