/*
 * Passes PermissionHelper's permission outcome into RewardsFragment's location flow. On a grant,
 * it asks Play services whether device location settings meet the fragment's request and hands the
 * answer to LocationSettingsResultCallback. It reads the fragment's locationRequest and apiClient
 * fields directly, so initLocationClient must already have run.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import com.rewardz.knrewards.R;

final class LocationPermissionCallback implements PermissionHelper.PermissionCallback {
    final RewardsFragment fragment;

    LocationPermissionCallback(RewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Grant and denial react only to request code 2; other codes do nothing.
        if (requestCode == 2) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(fragment.locationRequest);
            // setAlwaysShow(true) asks Play services to always show the enable-location dialog
            // when settings fall short.
            builder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(fragment.apiClient, builder.build()).setResultCallback(new LocationSettingsResultCallback(fragment));
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        if (requestCode == 2) {
            PermissionHelper.showSettingsDialog(fragment.context, fragment.getString(R.string.location_permission), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionHelper.openAppSettings(fragment.context);
                }
            });
        }
    }

    @Override
    public void onPermissionsRequest(int requestCode, String[] permissionsToRequest) {
        // Fragment.requestPermissions delivers its result to
        // RewardsFragment.onRequestPermissionsResult.
        fragment.requestPermissions(permissionsToRequest, requestCode);
    }
}
