/*
 * Shows the step-tracker list and runs connecting and disconnecting. Each resume asks the server
 * for the connected services; populateTrackers turns the JSON reply into rows, with a local GOOGLE
 * row on top, and sets the per-service connected flags. Tapping a row whose url is "false"
 * disconnects it, through a confirm dialog for server-side trackers; tapping another row connects
 * it only while no tracker is connected, through MainActivity for local services or through a
 * sign-in in the embedded WebView. Server replies return through onSuccess and onFailure, switched
 * on request type, and most paths end by fetching the list again.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.rewardz.knrewards.R;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;

import fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

public final class StepTrackerFragment extends Fragment implements RestCallback {
    private String headerColor;
    /**
     * Flags for the three server-side trackers: populateTrackers only raises them and a successful
     * disconnect clears all three. Any one of them, like googleConnected and sHealthConnected,
     * blocks connecting another tracker.
     */
    private boolean fitbitConnected = false;
    private boolean garminConnected = false;
    private TableRow googleFitRow;
    private boolean googleConnected = false;
    private boolean sHealthConnected = false;
    private TextView enableText;
    private boolean jawboneConnected = false;
    /**
     * A url of "false" marks a connected service and leads to disconnecting it; any other url is a
     * sign-in address, used only while no tracker is connected.
     */
    TrackerAdapter.TrackerClickListener trackerClickListener = new TrackerAdapter.TrackerClickListener() {

        @Override
        public final void onTrackerClick(int position) {
            // Indexes the list saved by the last populateTrackers, so positions match the adapter
            // built from it.
            String url = trackers.get(position).url;
            String serviceName = trackers.get(position).name;
            if (url.equalsIgnoreCase("false")) {
                // Server-side trackers are disconnected only after the user confirms; the message
                // repeats the stored name, e.g. "FITBIT".
                if (serviceName.equalsIgnoreCase("jawbone") || serviceName.equalsIgnoreCase("fitbit") || serviceName.equalsIgnoreCase("garmin")) {
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.disconnecting) + " " + serviceName + " " + getString(R.string.tracker_disconnect_warning) + " " + serviceName)
                            .setPositiveButton(getString(R.string.proceed), new DisconnectClickListener(StepTrackerFragment.this, serviceName))
                            .setNegativeButton(getString(R.string.cancel), new CancelClickListener(StepTrackerFragment.this))
                            .create().show();
                } else if (serviceName.equalsIgnoreCase("GOOGLE")) {
                    // disconnectGoogleFit rebuilds the list only when the fitness client was
                    // connected or connecting; otherwise only the flag below changes.
                    disconnectGoogleFit();
                    googleConnected = false;
                } else if (serviceName.equalsIgnoreCase("SHEALTH")) {
                    // A local disconnect with no server call; the list is then rebuilt from the
                    // cached JSON.
                    MainActivity.getInstance().disconnectHealth();
                    sHealthConnected = false;
                    populateTrackers(trackersJson);
                }

            } else if (!fitbitConnected && !jawboneConnected && !sHealthConnected && !googleConnected && !garminConnected) {
                if (serviceName.equalsIgnoreCase("GOOGLE")) {
                    // googleConnected is set as soon as MainActivity is asked to connect, before
                    // any result exists.
                    AppController.getInstance().setGoogleFitEnabled(true);
                    MainActivity.getInstance().connectFitness();
                    googleConnected = true;
                    // The host activity must implement NavigationDrawerCallbacks, or this cast
                    // throws ClassCastException.
                    NavigationDrawerFragment.NavigationDrawerCallbacks callbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks) getActivity();
                    callbacks.onTabSelected(0, 0);
                    callbacks.onDrawerDismissed();
                } else if (serviceName.equalsIgnoreCase("SHEALTH")) {
                    AppController.getInstance().setSHealthEnabled(true);
                    // request step count read access and bind to the Samsung Health data store
                    MainActivity activity = MainActivity.getInstance();
                    activity.requiredPermissions = new HashSet<>();
                    activity.requiredPermissions.add(new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ));
                    HealthDataService healthDataService = new HealthDataService();
                    // If initialize fails, the error is only printed, and connectService below then
                    // throws unless an earlier call already initialized the SDK.
                    try {
                        healthDataService.initialize(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.healthConnection = new HealthDataStore(activity, activity.connectionCallbacks);
                    // The outcome reaches the app asynchronously, through the store's listener.
                    activity.healthConnection.connectService();
                    // Set as soon as the attempt is made, even if the connection then fails. The
                    // real result comes later through the listener.
                    sHealthConnected = true;
                    NavigationDrawerFragment.NavigationDrawerCallbacks callbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks) getActivity();
                    callbacks.onTabSelected(0, 0);
                    callbacks.onDrawerDismissed();
                } else {
                    // Cookies are cleared so the sign-in page opens with no stored session.
                    clearCookies(context);
                    // The WebView takes the place of the list and the top row until
                    // populateTrackers shows them again.
                    webView.setVisibility(View.VISIBLE);
                    googleFitRow.setVisibility(View.GONE);
                    trackersList.setVisibility(View.GONE);
                    if (serviceName.equalsIgnoreCase("garmin")) {
                        webView.getSettings().setJavaScriptEnabled(true);
                        // The client is set before any load, so each finished page of this flow
                        // passes through GarminPageClient.
                        webView.setWebViewClient(new GarminPageClient(StepTrackerFragment.this));
                        webView.loadUrl("about:blank");
                        String token = AppController.getInstance().getAuthorizationHeader();
                        // The sign-in page is loaded with the app's Authorization header; with a
                        // blank token only about:blank is shown.
                        if (!token.trim().equals("")) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", token);
                            webView.loadUrl(url, headers);
                        }
                    } else {
                        webView.loadUrl("about:blank");
                        webView.getSettings().setJavaScriptEnabled(true);
                        Uri uri = Uri.parse(url);
                        // For an authorization URL carrying redirect_uri=R, R becomes the prefix
                        // RedirectWebViewClient waits for.
                        String redirectUri = uri.getQueryParameter("redirect_uri");
                        webView.setWebViewClient(new RedirectWebViewClient(StepTrackerFragment.this, redirectUri));
                        webView.loadUrl(url);
                    }
                }
            } else {
                showMessage(getString(R.string.already_connected_to_tracker));
            }
        }
    };
    /**
     * Package-visible so the WebView clients can hide it and swap its client.
     */
    WebView webView;
    /**
     * Rows behind the current adapter.
     */
    private List<ConnectedTracker> trackers;
    private RecyclerView trackersList;
    /**
     * Raised by the switch, handed once to the next TrackerAdapter, then lowered.
     */
    private boolean refreshAdapter = false;
    private boolean sHealthEnabled;
    /**
     * Set in onAttach; every method that calls context.getString needs the fragment attached.
     */
    Context context;
    /**
     * Last list payload, kept so local changes can rebuild the rows without a network call.
     */
    private String trackersJson;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The header colour is cached here and handed to each new TrackerAdapter.
        headerColor = new AppSettings(this.context).getHeaderColor();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_step_tracker, container, false);
        trackersList = v.findViewById(R.id.rv_step_trackers);
        webView = v.findViewById(R.id.webView);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        trackersList.setLayoutManager(layoutManager);
        googleFitRow = v.findViewById(R.id.tr_googlefit);
        // The top row stays hidden until populateTrackers has rows to show.
        googleFitRow.setVisibility(View.GONE);
        Switch shealthGoogleFitSwitch = v.findViewById(R.id.check);
        shealthGoogleFitSwitch.setVisibility(View.GONE);
        enableText = v.findViewById(R.id.tv_enable);
        enableText.setVisibility(View.GONE);
        // With sHealthEnabled false the switch starts checked; setChecked runs before the listener
        // is attached, so it does not fire it.
        sHealthEnabled = false;
        if (sHealthEnabled) {
            shealthGoogleFitSwitch.setChecked(false);
            enableText.setText(R.string.toggle_to_enable_google_fit);
        } else {
            shealthGoogleFitSwitch.setChecked(true);
            enableText.setText(R.string.toggle_to_enable_samsung_shealth);
        }
        shealthGoogleFitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each branch rebuilds the list from trackersJson, in the unchecked case through
                // disconnectGoogleFit when Fit is connected.
                refreshAdapter = true;
                if (isChecked) {
                    AppController.getInstance().setSHealthEnabled(false);
                    AppController.getInstance().setGoogleFitEnabled(true);
                    enableText.setText(getString(R.string.toggle_to_enable_samsung_shealth));
                    sHealthConnected = false;
                    if (sHealthConnected) {
                        MainActivity.getInstance().disconnectHealth();
                        sHealthConnected = false;
                    }
                    populateTrackers(trackersJson);
                } else {
                    AppController.getInstance().setGoogleFitEnabled(false);
                    AppController.getInstance().setSHealthEnabled(true);
                    enableText.setText(getString(R.string.toggle_to_enable_google_fit));
                    googleConnected = AppController.getInstance().isGoogleFitConnected();
                    if (googleConnected) {
                        disconnectGoogleFit();
                    } else {
                        populateTrackers(trackersJson);
                    }
                }
            }
        });
        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The list is reloaded from the server on every resume.
        fetchConnectedServices();
    }

    private void populateTrackers(String data) {
        try {
            // Saved before parsing, so even a payload that fails to parse becomes the cached one.
            trackersJson = data;
            JSONObject json = new JSONObject(data);
            // Taps read this list only once its adapter is shown below.
            List<ConnectedTracker> trackers = new ArrayList<>();
            sHealthEnabled = false;
            if (sHealthEnabled) {
                sHealthConnected = false;
                trackers.add(0, new ConnectedTracker("SHEALTH", sHealthConnected ? "false" : "true", R.drawable.s_health_icon, ""));
            } else {
                googleConnected = AppController.getInstance().isGoogleFitConnected();
                // The GOOGLE row gets url "false" when connected and "true" otherwise, so tap
                // handling treats it like the server rows.
                trackers.add(0, new ConnectedTracker("GOOGLE", googleConnected ? "false" : "true", R.drawable.step_googlefit, ""));
            }
            JSONObject urlJson = json.getJSONObject("urls");
            JSONArray stepCounterJson = urlJson.getJSONArray("step_counter");
            for (int i = 0; i < stepCounterJson.length(); i++) {
                JSONObject item = stepCounterJson.getJSONObject(i);
                // optString gives "" for a missing field, so a row without url counts as not
                // connected.
                String url = item.optString("url");
                String logo = item.optString("logo");
                // Upper-casing turns a service_name of "fitbit" into the row name "FITBIT"; later
                // name checks ignore case.
                String serviceName = item.optString("service_name").toUpperCase();
                // Example: {"service_name":"fitbit","url":"false"} raises fitbitConnected; any
                // other url leaves the flags as they were.
                if (url.equalsIgnoreCase("false")) {
                    if (serviceName.equalsIgnoreCase("jawbone")) {
                        jawboneConnected = true;
                    } else if (serviceName.equalsIgnoreCase("fitbit")) {
                        fitbitConnected = true;
                    } else if (serviceName.equalsIgnoreCase("garmin")) {
                        garminConnected = true;
                    }
                }
                trackers.add(new ConnectedTracker(serviceName, url, 0, logo));
            }
            // Only the three server-side trackers count toward the stored tracker-connected state;
            // GOOGLE does not.
            if (jawboneConnected || fitbitConnected || garminConnected) {
                AppController.getInstance().setTrackerConnected(true);
            } else {
                AppController.getInstance().setTrackerConnected(false);
            }
            if (trackers.size() > 0) {
                webView.setVisibility(View.GONE);
                trackersList.setVisibility(View.VISIBLE);
                googleFitRow.setVisibility(View.VISIBLE);
                // A new adapter is built on each call rather than the old one being updated.
                TrackerAdapter adapter = new TrackerAdapter(context, trackers, refreshAdapter, trackerClickListener, headerColor);
                trackersList.setAdapter(adapter);
                this.trackers = trackers;
                refreshAdapter = false;
            }
        } catch (JSONException e2) {
            // On a parse error the shown list and adapter stay as they were.
            e2.printStackTrace();
        }
    }

    final void fetchConnectedServices() {
        if (AppController.isNetworkAvailable()) {
            HashMap<String, String> headerMap = AppController.getInstance().getHeaders();
            RestService restService = RestService.getInstance(context);
            // The reply reaches onSuccess as CONNECT_TRACKERS, which passes the body to
            // populateTrackers.
            restService.checkConnectedService(headerMap, new MyCallback<>(context, this, true, context.getString(R.string.checking), Constants.RequestType.CONNECT_TRACKERS));
            return;
        }
        // Offline, the current list stays and only an error alert appears.
        showMessage(context.getString(R.string.no_internet_connection));
    }

    void showMessage(String message) {
        // Uses getActivity() and getString, so it needs the fragment attached.
        AppController.showAlert(getActivity(), true, getString(R.string.error), message);
    }

    public static void clearCookies(Context context) {
        // From API 22 the cookie store is cleared asynchronously and flushed to storage; older
        // versions clear it through CookieSyncManager and sync by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            return;
        }
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
        cookieSyncMngr.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieSyncMngr.stopSync();
        cookieSyncMngr.sync();
    }

    public final void disconnectGoogleFit() {
        // Acts only while the fitness client exists and is connected or connecting; otherwise
        // nothing changes, the list included.
        if (MainActivity.fitnessClient != null && (MainActivity.fitnessClient.isConnected() || MainActivity.fitnessClient.isConnecting())) {
            // The disableFit result is ignored and the client is disconnected straight after the
            // call.
            Fitness.ConfigApi.disableFit(MainActivity.fitnessClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public final void onResult(Status result) {
                    // result is not needed
                }
            });
            if (MainActivity.fitnessClient != null) {
                MainActivity.fitnessClient.disconnect();
            }
            // The stored flag is cleared first so the rebuild below reads GOOGLE as not connected.
            AppController.getInstance().setGoogleFitConnected(false);
            googleConnected = false;
            populateTrackers(trackersJson);
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t, Constants.RequestType type) {
        // Request types other than these three are ignored.
        switch (type) {
            case CONNECT_TRACKERS:
            case DISCONNECT_TRACKER:
            case SEND_AUTH_CODE:
                // A failed list request is not asked again, or a failing server would be asked
                // without end.
                if (type != Constants.RequestType.CONNECT_TRACKERS) fetchConnectedServices();
                // Shows the throwable's localized message under the generic message title.
                AppController.showAlert(context, true, context.getString(R.string.message), t.getLocalizedMessage());
                break;
        }
    }

    @Override
    public final void onSuccess(Response response, Constants.RequestType type) {
        switch (type) {
            case CONNECT_TRACKERS:
                // populateTrackers parses the body's toString(), so the body type must print as
                // JSON text.
                populateTrackers(response.body().toString());
                break;
            case DISCONNECT_TRACKER:
                // All three flags are cleared whichever tracker was disconnected.
                jawboneConnected = false;
                fitbitConnected = false;
                garminConnected = false;
                AppController.showAlert(context, false, context.getString(R.string.message), context.getString(R.string.successfully_disconnected));
                AppController.getInstance().setTrackerConnected(false);
            // DISCONNECT_TRACKER has no break and falls through here, so both outcomes refresh the
            // list from the server.
            case SEND_AUTH_CODE:
                fetchConnectedServices();
                break;
        }
    }

}
