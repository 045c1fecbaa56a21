/*
 * Ends the user's session. The constructor resets the chat user, then either clears the session at
 * once or calls the logout API with the current access token. A successful response leads to the
 * same local clear, while a failure only shows an error dialog and leaves the session in place.
 * Clearing resets the stored user fields, drops the REST service and app user data, then starts
 * the login screen as a new task and finishes the current activity.
 */
package unnamed;

import activity.userprofile.LoginActivity;

import android.app.Activity;
import android.content.Intent;

import com.freshchat.consumer.sdk.Freshchat;
import com.rewardz.knrewards.R;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

// Logs the user out, clears the stored session and returns to the login screen
public
final class LogoutHandler implements RestCallback {
    private boolean logoutUser;
    private Activity activity;
    private AppSettings session;

    public LogoutHandler(Activity activity, boolean logoutUser) {
        this.activity = activity;
        this.logoutUser = logoutUser;
        this.session = new AppSettings(activity);
        Freshchat.resetUser(activity);

        // When logoutUser is set, the session is cleared without calling the logout API
        if (this.logoutUser) {
            clearSessionAndExit();
        } else {
            // This handler is passed as the RestCallback for the LOGOUT_API request.
            RestService.getInstance(this.activity).logoutUser(AppController.getInstance().getAccessToken(), new MyCallback<>(this.activity, this, true, this.activity.getString(R.string.logging_out), Constants.RequestType.LOGOUT_API));
        }
    }

    private void clearSessionAndExit() {
        Constants.logoutRequested = false;
        this.session.setUserId("0");
        this.session.setMemberId("0");
        this.session.setPointsBalance(0);
        this.session.setAuthToken("");
        this.session.setUserName("");
        this.session.setLoggedIn(false);
        this.session.setOnboardingShown(false);
        this.session.setMobileNumber("");
        RestService.destructor();
        AppController.getInstance().clearUserData();
        Intent loginIntent = new Intent(this.activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so Back cannot
        // return to signed-in screens.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(loginIntent);
        this.activity.finish();
    }

    // Req to Handle failure Response
    @Override
    public final void onFailure(Call call, Throwable t, Constants.RequestType type) {
        // The alert is shown only while the activity is not finishing, since a closing window
        // cannot host it.
        if (!this.activity.isFinishing()) {
            AppController.getInstance().showAlertDialog(this.activity, true, this.activity.getString(R.string.error), t.getLocalizedMessage());
        }
    }

    //Success Response
    @Override
    public final void onSuccess(Response response, Constants.RequestType type) {
        // The response content is not inspected; reaching this method is enough to clear the
        // session.
        clearSessionAndExit();
    }
}
