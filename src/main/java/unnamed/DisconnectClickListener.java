/*
 * Positive-button handler for the disconnect warning. For a "jawbone", "fitbit" or "garmin"
 * service it asks the server to disconnect that tracker, or shows the no-internet error when
 * offline. The reply reaches the fragment's onSuccess or onFailure as DISCONNECT_TRACKER, where
 * success clears the connected flags and reloads the list. Any other service name does nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.rewardz.knrewards.R;

import java.util.HashMap;

import retrofit.MyCallback;
import retrofit.RestService;

import utils.AppController;

final class DisconnectClickListener implements DialogInterface.OnClickListener {
    final StepTrackerFragment fragment;
    /**
     * Compared without case, so the upper-cased names the fragment stores, such as "FITBIT", still
     * match.
     */
    final String serviceName;

    DisconnectClickListener(StepTrackerFragment fragment, String serviceName) {
        this.fragment = fragment;
        this.serviceName = serviceName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The three branches differ only in the lower-case name passed to disconnectService, so
        // another tracker needs one more branch of the same shape.
        if (serviceName.equalsIgnoreCase("jawbone")) {
            // Network is checked when the user confirms, not when the dialog was built.
            if (AppController.isNetworkAvailable()) {
                HashMap<String, String> headerMap = AppController.getInstance().getHeaders();
                RestService restService = RestService.getInstance(fragment.context);
                restService.disconnectService(headerMap, "jawbone", new MyCallback<>(fragment.context, fragment, true, fragment.context.getString(R.string.disconnecting_dots), Constants.RequestType.DISCONNECT_TRACKER));
            } else {
                fragment.showMessage(fragment.context.getString(R.string.no_internet_connection));
            }
        } else if (serviceName.equalsIgnoreCase("fitbit")) {
            if (AppController.isNetworkAvailable()) {
                HashMap<String, String> headerMap = AppController.getInstance().getHeaders();
                RestService restService = RestService.getInstance(fragment.context);
                restService.disconnectService(headerMap, "fitbit", new MyCallback<>(fragment.context, fragment, true, fragment.context.getString(R.string.disconnecting_dots), Constants.RequestType.DISCONNECT_TRACKER));
            } else {
                fragment.showMessage(fragment.context.getString(R.string.no_internet_connection));
            }
        } else if (serviceName.equalsIgnoreCase("garmin")) {
            if (AppController.isNetworkAvailable()) {
                HashMap<String, String> headerMap = AppController.getInstance().getHeaders();
                RestService restService = RestService.getInstance(fragment.context);
                restService.disconnectService(headerMap, "garmin", new MyCallback<>(fragment.context, fragment, true, fragment.context.getString(R.string.disconnecting_dots), Constants.RequestType.DISCONNECT_TRACKER));
            } else {
                fragment.showMessage(fragment.context.getString(R.string.no_internet_connection));
            }
        }
    }
}
