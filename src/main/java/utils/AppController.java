/*
 * Keeps the running Application in a static field so that static helpers can reach system
 * services, and builds request headers from the token that AppSettings stores. Most public methods
 * are aliases that delegate to a few core ones: getAuthToken, getHeaders, alert, getFlag and
 * setFlag. The alert helpers show a dialog whose title is coloured from a colour resource. The
 * flag helpers read booleans from AppSettings' preferences, defaulting to false, and write them
 * back with apply. The static helpers that touch the field need onCreate to have run first.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import com.rewardz.knrewards.R;

import java.util.HashMap;

import unnamed.AppSettings;

/**
 * The application: network check, request headers from the stored token, the server address,
 * the alert dialog and the step tracker flags.
 */
public class AppController extends Application {
    /**
     * Set only in onCreate, so it is null until the system has created the application;
     * isNetworkAvailable dereferences it directly.
     */
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * Looked up on every call rather than held in a field, so each helper reads whatever
     * AppSettings.getInstance returns at that moment.
     */
    private AppSettings settings() {
        return AppSettings.getInstance(this);
    }

    /**
     * Gives true only when the connectivity service exists, reports an active network, and that
     * network is connected; a missing service or no active network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean isLoggedIn() {
        return isNetworkAvailable();
    }

    public boolean isLoggedOut() {
        return TextUtils.isEmpty(settings().getToken());
    }

    public String getBaseUrl() {
        return settings().getBaseUrl();
    }

    public String getImageBaseUrl() {
        return getBaseUrl();
    }

    public String getRedirectUrl() {
        return getBaseUrl();
    }

    /**
     * Formats the user agent as a fixed prefix, the package's versionName, then the Android
     * release in parentheses; if the package lookup fails, the version part is left empty and the
     * stack trace is printed.
     */
    public String getUserAgent() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "KNRewards/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * TextUtils.isEmpty treats both null and "" as no token, so the result is never null: "" when
     * logged out, otherwise "Token " followed by the stored value, e.g. "abc" gives "Token abc".
     */
    public String getAuthToken() {
        String token = settings().getToken();
        return TextUtils.isEmpty(token) ? "" : "Token " + token;
    }

    public String getAccessToken() {
        return getAuthToken();
    }

    public String getAuthorizationHeader() {
        return getAuthToken();
    }

    public String getUserToken() {
        return getAuthToken();
    }

    public String getToken() {
        return getAuthToken();
    }

    /**
     * Always holds USER-AGENT; Authorization is added only for a non-empty token. Comparing
     * against "" works because getAuthToken never returns null, so a logged-out user gets a
     * one-entry map.
     */
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("USER-AGENT", getUserAgent());
        String authToken = getAuthToken();
        if (!authToken.equals("")) {
            headers.put("Authorization", authToken);
        }
        return headers;
    }

    public HashMap<String, String> getAuthHeaders() {
        return getHeaders();
    }

    public HashMap<String, String> getRequestHeader() {
        return getHeaders();
    }

    public HashMap<String, String> getRequestParams() {
        return getHeaders();
    }

    public HashMap<String, String> getDefaultHeaders() {
        return getHeaders();
    }

    /**
     * Unlike getHeaders, never carries Authorization, even when a token is stored.
     */
    public HashMap<String, String> getLoginHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("USER-AGENT", getUserAgent());
        return headers;
    }

    /**
     * Resets the tracker, sync and notification state through AppSettings; the stored token is not
     * touched here.
     */
    public void clearUserData() {
        settings().resetTrackerState();
        settings().resetSyncState();
        settings().resetNotificationState();
    }

    /**
     * A message in the caller's colour that doesn't take Back: Back closes it and goes on to the
     * screen (so MainActivity's second Back within two seconds exits while its hint shows).
     */
    public static void showAlert(final Context context, int titleColor, String title, String message) {
        // Non-Back keys, and any key when the context is not an Activity, return false so the
        // dialog's default handling runs. Back is consumed on both down and up but acted on only
        // at ACTION_UP, so one press dismisses once and forwards one onBackPressed.
        alert(context, titleColor, title, message).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || !(context instanceof Activity)) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    ((Activity) context).onBackPressed();
                }
                return true;
            }
        });
    }

    /**
     * The boolean chooses holo_red_dark for errors and holo_blue_dark otherwise; this variant adds
     * no key listener, so Back only closes the dialog.
     */
    public static void showAlert(Context context, boolean isError, String title, String message) {
        alert(context, isError ? android.R.color.holo_red_dark : android.R.color.holo_blue_dark, title, message);
    }

    /**
     * A null title becomes "" so that the span range 0..length is valid. titleColor is a colour
     * resource id resolved through ContextCompat, and the OK button's null listener lets it simply
     * dismiss. show() displays the dialog and returns it so callers can attach listeners.
     */
    private static AlertDialog alert(Context context, int titleColor, String title, String message) {
        SpannableString coloredTitle = new SpannableString(title == null ? "" : title);
        coloredTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, titleColor)), 0, coloredTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new AlertDialog.Builder(context)
                .setTitle(coloredTitle)
                .setMessage(message)
                .setPositiveButton(R.string.okay, null)
                .show();
    }

    public static void showAlertDialog(Context context, boolean isError, String title, String message) {
        showAlert(context, isError, title, message);
    }

    public static void showDialog(Context context, boolean isError, String title, String message) {
        showAlert(context, isError, title, message);
    }

    public static void showMessage(Context context, boolean isError, String title, String message) {
        showAlert(context, isError, title, message);
    }

    public static void showMessage(Context context, int titleColor, String title, String message) {
        showAlert(context, titleColor, title, message);
    }

    public static void showColoredAlert(Context context, int titleColor, String title, String message) {
        showAlert(context, titleColor, title, message);
    }

    public static void showErrorDialog(Context context, boolean isError, String title, String message) {
        showAlert(context, isError, title, message);
    }

    /**
     * Takes isError last, unlike the overload above, and still calls the boolean-colour variant.
     */
    public static void showErrorDialog(Context context, String title, String message, boolean isError) {
        showAlert(context, isError, title, message);
    }

    public static void showMessageDialog(Context context, String title, String message, boolean isError) {
        showAlert(context, isError, title, message);
    }

    /**
     * Unset keys read as false.
     */
    private boolean getFlag(String key) {
        return settings().preferences.getBoolean(key, false);
    }

    /**
     * apply writes asynchronously, but the preferences object sees the new value at once.
     */
    private void setFlag(String key, boolean value) {
        settings().editor.putBoolean(key, value).apply();
    }

    /**
     * Returns "" when no date has been stored; the format is whatever setStepsSyncDate was given.
     */
    public String getStepsSyncDate() {
        return settings().preferences.getString("steps_sync_date", "");
    }

    public void setStepsSyncDate(String date) {
        settings().editor.putString("steps_sync_date", date).apply();
    }

    public boolean isStepSyncDisabled() {
        return getFlag("step_sync_disabled");
    }

    public boolean isFitnessSkipped() {
        return isStepSyncDisabled();
    }

    /**
     * Stored inverted: setSyncEnabled(true) writes step_sync_disabled=false, so isStepSyncDisabled
     * and isFitnessSkipped then return false.
     */
    public void setSyncEnabled(boolean enabled) {
        setFlag("step_sync_disabled", !enabled);
    }

    public boolean isGoogleFitEnabled() {
        return getFlag("google_fit_enabled");
    }

    public boolean isFitnessAuthorized() {
        return isGoogleFitEnabled();
    }

    public void setGoogleFitEnabled(boolean enabled) {
        setFlag("google_fit_enabled", enabled);
    }

    public boolean isGoogleFitConnected() {
        return getFlag("google_fit_connected");
    }

    /**
     * setGoogleFitActive, setGoogleFitSubscribed and setMobileTrackerConnected below all write
     * this same "google_fit_connected" key, so whichever ran last decides its value.
     */
    public void setGoogleFitConnected(boolean connected) {
        setFlag("google_fit_connected", connected);
    }

    public void setGoogleFitActive(boolean active) {
        setGoogleFitConnected(active);
    }

    public void setGoogleFitSubscribed(boolean subscribed) {
        setGoogleFitConnected(subscribed);
    }

    public void setMobileTrackerConnected(boolean connected) {
        setGoogleFitConnected(connected);
    }

    public boolean isGoogleFitRequested() {
        return getFlag("google_fit_requested");
    }

    public void setGoogleFitRequested(boolean requested) {
        setFlag("google_fit_requested", requested);
    }

    public void setSHealthEnabled(boolean enabled) {
        setFlag("shealth_enabled", enabled);
    }

    public void setSHealthSelected(boolean selected) {
        setSHealthEnabled(selected);
    }

    public void setSHealthConnected(boolean connected) {
        setFlag("shealth_connected", connected);
    }

    /**
     * The four setters that follow all write the same "tracker_connected" key.
     */
    public void setTrackerConnected(boolean connected) {
        setFlag("tracker_connected", connected);
    }

    public void setOtherTrackerConnected(boolean connected) {
        setTrackerConnected(connected);
    }

    public void setExternalTrackerConnected(boolean connected) {
        setTrackerConnected(connected);
    }

    public void setWearableTrackerEnabled(boolean enabled) {
        setTrackerConnected(enabled);
    }

    public void setTrackerActive(boolean active) {
        setTrackerConnected(active);
    }

    public void setFitbitActive(boolean active) {
        setFlag("fitbit_active", active);
    }

    public void setTrackerSetupPending(boolean pending) {
        setFlag("tracker_setup_pending", pending);
    }

    public void setTrackerSetupRequired(boolean required) {
        setTrackerSetupPending(required);
    }

    /**
     * Shares the "tracker_setup_pending" key with setTrackerSetupPending and
     * setTrackerSetupRequired.
     */
    public void setTrackerSyncPending(boolean pending) {
        setTrackerSetupPending(pending);
    }
}
