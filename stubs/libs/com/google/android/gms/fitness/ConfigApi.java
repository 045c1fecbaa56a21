// Stand-in for play-services-fitness (Google Fit): disabling Fit always succeeds.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface ConfigApi {
    PendingResult<Status> disableFit(GoogleApiClient client);
}
