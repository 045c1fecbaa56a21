package unnamed;

import android.content.IntentSender;

import com.google.android.gms.common.api.Status;

/**
 * Finishes the settings check started after permission is granted. Status codes other than 0 and 6
 * are ignored.
 */
final class LocationSettingsResultCallback implements ResultCallback {
    final RewardsFragment fragment;

    LocationSettingsResultCallback(RewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Result rawResult) {
        LocationSettingsResult result = (LocationSettingsResult) rawResult;
        Status status = result.a;
        switch (status.g) {
            case 0: // location settings satisfied
                fragment.initLocationClient();
                fragment.apiClient.e();
                break;
            case 6: // user must resolve the location settings
                try {
                    // This 2 must match the case in RewardsFragment.onActivityResult.
                    status.a(fragment.l(), 2);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                // Runs even when the exception above is caught.
                fragment.initLocationClient();
                fragment.apiClient.e();
                break;
        }
    }
}
