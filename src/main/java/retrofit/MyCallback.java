/*
 * Wraps a Retrofit Callback with a loading dialog and shared HTTP error handling before passing
 * results to a RestCallback with the request mode. The constructor may show a ProgressHUD, which
 * onResponse and onFailure both dismiss first. A 429 or 500 shows an error dialog, a 401 leads to
 * logout, other unsuccessful responses reach restCallback.onFailure with the error body as the
 * Throwable message, and successful ones reach onSuccess. Network failures go straight to
 * restCallback.onFailure.
 */
package retrofit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.rewardz.knrewards.R;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.Constants;
import android.support.v7.app.AlertDialog;
import unnamed.LogoutHandler;

import utils.AppController;

public class MyCallback<T> implements Callback<T> {
    /**
     * Raw type; the mode given to the constructor is handed back unchanged so one RestCallback can
     * tell several requests apart.
     */
    private RestCallback restCallback;

    /**
     * May be any Context; dialogs and logout only happen when it is an Activity.
     */
    private Context baseActivity;
    private String loadingMessage;
    private ProgressHUD mProgressHUD;
    private Constants.RequestType mode;

    public MyCallback(Context baseActivity, RestCallback restCallback, boolean showLoading, String message, Constants.RequestType mode) {
        this.restCallback = restCallback;
        this.baseActivity = baseActivity;
        this.mode = mode;
        loadingMessage = message;
        if (showLoading) StartProgress();
    }

    private void StartProgress() {
        // The HUD is created only for an Activity that is not finishing; otherwise mProgressHUD
        // stays null.
        if (baseActivity != null && baseActivity instanceof Activity && !((Activity) baseActivity).isFinishing()) {
            mProgressHUD = ProgressHUD.show(baseActivity, loadingMessage, true, false, null);
        }
    }

    /**
     * For an Activity that is already finishing the dismiss is skipped; any exception thrown while
     * dismissing is printed and swallowed.
     */
    private void StopProgress() {
        if (baseActivity != null && baseActivity instanceof Activity) {
            if (!((Activity) baseActivity).isFinishing() && mProgressHUD != null) {
                try {
                    if (mProgressHUD.isShowing()) mProgressHUD.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mProgressHUD != null) {
            try {
                if (mProgressHUD.isShowing()) mProgressHUD.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        StopProgress();
        // These dialogs do not end handling: a 429 or 500 also fails isSuccessful below and so
        // reaches restCallback.onFailure as well.
        if(response.code() == 429 && baseActivity instanceof Activity){
            String failureMsg = baseActivity.getString(R.string.server_facing_heavy_load);
            AppController.getInstance().showDialog((Activity) baseActivity,true,baseActivity.getString(R.string.error),failureMsg);
        }
        if(response.code() == 500 && baseActivity instanceof Activity){
            String failureMsg = baseActivity.getString(R.string.server_technical_error);
            AppController.getInstance().showDialog((Activity) baseActivity,true,baseActivity.getString(R.string.error),failureMsg);
        }
        // A 401 never reaches restCallback: it runs LogoutHandler when a logout was requested,
        // and otherwise shows the forced-logout alert.
        if (response.code() == 401) {
            if (baseActivity instanceof Activity && !((Activity) baseActivity).isFinishing())
            {
                if (Constants.logoutRequested) {
                    new LogoutHandler((Activity) baseActivity,true);
                } else {
                    alertAppForceLogout();
                }
            }
        }
        else if(!response.isSuccessful()){
            if (restCallback != null){
                String errorBody = "";
                try {
                   // If reading the body throws IOException the message stays empty.
                   errorBody = response.errorBody().string().trim();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The trimmed body text becomes the Throwable message, so a body of "  busy\n"
                // arrives as "busy".
                restCallback.onFailure(call,new Throwable(errorBody),mode);
            }
        }
        else if (restCallback != null && response.isSuccessful()) {
            restCallback.onSuccess(response, mode);
        }
        else {
            // Reached only for a successful response when restCallback is null.
            System.out.println("rest callback was null");
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        StopProgress();
        // With no restCallback a network failure is dropped once the HUD is dismissed.
        if (restCallback != null) {
            t.printStackTrace();
            restCallback.onFailure(call, t, mode);
        }
    }

    /**
     * Only called from the 401 branch after baseActivity has been checked to be a non-finishing
     * Activity, which the cast relies on.
     */
    private void alertAppForceLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setMessage(baseActivity.getString(R.string.logout_message)).setCancelable(false).setPositiveButton(baseActivity.getString(R.string.okay), (dialog, which) -> {
            dialog.dismiss();
            new LogoutHandler((Activity) baseActivity,true);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(baseActivity.getString(R.string.new_settings_found));
        alertDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so the only way out is OK, which runs LogoutHandler.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void openAppInPlayStore(Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.rewardz.knrewards"));

        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(marketIntent, 0);
        for (ResolveInfo resInfo : list) {
            if (resInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ActivityInfo activity = resInfo.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                marketIntent.setComponent(name);
                context.startActivity(marketIntent);
                break;
            }
        }

    }
}
