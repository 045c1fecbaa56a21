package activity.userprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants;
import unnamed.AppSettings;
import unnamed.DeviceIdProvider;

import utils.AppController;
import utils.BaseActivity;

/**
 * Base activity for login screens.
 * Registers the device for push messages and then opens the next screen.
 */
public class LoginBaseActivity extends BaseActivity implements RestCallback {

    public String deviceId;
    public String pendingValue = "";
    /**
     * Defaults to the literal text "null", which openNextScreen treats as "no tracker connected".
     */
    String trackerName = "null";
    ProgressDialog progressDialog;
    AppSettings preferences;
    Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new AppSettings(this);
        deviceId = new DeviceIdProvider(getApplicationContext()).getDeviceId();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    /**
     * Resets the per-login state and routes on. No user pk goes to MainActivity. Tracker setup
     * enabled with no tracker goes to SetupTracker. Otherwise it goes to MainActivity, marking the
     * tracker connected first if a name was given. This activity is finished in every branch.
     */
    public final void openNextScreen(Activity activity) {

        //hide loader
        if (progressDialog != null && progressDialog.isShowing() && !hostActivity.isFinishing()) {
            progressDialog.dismiss();
        }

        preferences.setLoginStage("two");
        preferences.resetSyncState();
        preferences.resetNotificationState();
        preferences.resetTrackerState();

        String UserPK = preferences.getUserPk();

        // Both "0" and an empty pk mean no user, and this branch skips all tracker handling.
        if (UserPK.equals("0") || UserPK.equals("")) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("action", Constants.DEFAULT_ACTION);
            startActivity(intent);
            finish();
        } else {

            //open tracker activity or not
            if (preferences.isTrackerSetupEnabled() && trackerName != null && trackerName.equalsIgnoreCase("null")) {
                startActivity(new Intent(activity, SetupTracker.class));
                finish();
            } else {
                //direct user to dashboard screen
                if (trackerName != null && !trackerName.equalsIgnoreCase("null")) {
                    AppController.getInstance().setTrackerConnected(true);
                    AppController.getInstance().setTrackerSyncPending(false);
                    AppController.getInstance().setTrackerSetupRequired(false);
                    preferences.markTrackerConnected();
                }

                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("action", Constants.DEFAULT_ACTION);
                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * With no stored token, this fetches one in the background and re-enters here once it is
     * saved, or opens the next screen when none comes. Otherwise it posts the token and device
     * id. Success and failure both end in openNextScreen, so login continues either way.
     */
    public final void registerDevice(Activity activity, String trackerName) {

        this.trackerName = trackerName;
        hostActivity = activity;
        //Check token already saved or not in preference....if saved then call webservice else get token from Firebase
        if (preferences.getRegistrationToken().trim().equals("")) {
            // TRUE makes onPostExecute call registerDevice again, and that call takes the else
            // branch once the token is stored.
            new GcmRegisterTask().execute(new Boolean[]{Boolean.TRUE});
        } else {
            // Create new Hashmap for params.
            HashMap<String, String> params = new HashMap<>();
            params.put("registration_id", preferences.getRegistrationToken());
            params.put("device_id", deviceId);

            RestService.getInstance(this).registerGCM(AppController.getInstance().getAuthHeaders(), params,
                    new MyCallback<>(this, this, false, "", Constants.RequestType.GCM_REGISTER));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {

        switch (requestType) {

            case GCM_REGISTER:
                openNextScreen(hostActivity);
                break;
        }
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {

            case GCM_REGISTER:
                openNextScreen(hostActivity);
                break;
        }

    }

    /**
     * Raw AsyncTask: the first parameter must be a Boolean[] or the cast in doInBackground throws.
     */
    public final class GcmRegisterTask extends AsyncTask {

        boolean register;

        @Override
        protected final Object doInBackground(Object[] params) {
            register = (boolean) ((Boolean[]) params)[0];

            return FirebaseInstanceId.getInstance().getToken();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            String str = (String) obj;
            // A null result stores nothing and moves on without registering, as a failed
            // registration does.
            if (str != null) {
                preferences.setRegistrationToken(str);
                if (register)
                { registerDevice(hostActivity, trackerName);}
            } else if (register) {
                openNextScreen(hostActivity);
            }
        }
    }
}
