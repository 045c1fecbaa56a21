/*
 * Receives the location settings check started by LocationPermissionCallback. When the status is
 * success or resolution-required, it rebuilds and connects the fragment's Google API client so
 * onConnected can read a location.
 */
package unnamed;

import android.content.IntentSender;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

final class LocationSettingsResultCallback implements ResultCallback {
    final RewardsFragment fragment;

    LocationSettingsResultCallback(RewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Result rawResult) {
        // The callback is registered on checkLocationSettings, whose result type is
        // LocationSettingsResult, so this cast matches.
        LocationSettingsResult result = (LocationSettingsResult) rawResult;
        Status status = result.getStatus();
        // Status codes other than the two handled below leave the client untouched.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                fragment.initLocationClient();
                fragment.apiClient.connect();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Request code 2 matches the case RewardsFragment.onActivityResult handles.
                    // After launching the dialog, the client is rebuilt and connected straight
                    // away rather than after the dialog returns.
                    status.startResolutionForResult(fragment.getActivity(), 2);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                fragment.initLocationClient();
                fragment.apiClient.connect();
                break;
        }
    }
}
