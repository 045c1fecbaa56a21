/*
 * Lets the user link or unlink a step-count source. onCreate starts a circular reveal of the
 * header and asks the server which services exist. onSuccess for CONNECT_TRACKERS rebuilds the
 * list with Google Fit first, and sets the jawbone, fitbit and garmin flags for entries whose url
 * is "false". Tapping a linked jawbone, fitbit or garmin entry asks to disconnect it. Tapping any
 * other entry works only while no flag is set: it either turns on Google Fit or SHealth locally,
 * or runs a WebView login whose result goes back to the server. Every server reply comes back
 * through onSuccess or onFailure, chosen by the RequestType its MyCallback was built with.
 */
package activity.userprofile;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;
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

import unnamed.AppSettings;
import unnamed.ConnectedTracker;
import unnamed.Constants;
import unnamed.RevealAnimations;
import unnamed.TrackerAdapter;

import utils.AppController;
import utils.BaseActivity;

/**
 * Receives its own REST results. Each request passes this activity as the RestCallback, so
 * onSuccess and onFailure must handle every RequestType sent from here.
 */
public class SetupTracker extends BaseActivity implements RestCallback {

    WebView webView;
    private RecyclerView trackerRecyclerView;
    /**
     * Rows behind the list, read by position when a row is tapped. Assigned only when a response
     * builds and shows a new adapter, so taps always index the list that is on screen.
     */
    private List<ConnectedTracker> trackers;
    TrackerAdapter trackerAdapter;
    LinearLayout revealLayout;
    RelativeLayout mainLayout;
    /**
     * Read once from the session. When it is null or blank, both the header and the reveal use a
     * fixed fallback color instead.
     */
    String headerColor;
    private AppSettings session;
    /**
     * Passed to the adapter only for the first list built, then cleared, so later reloads build
     * their adapter with false.
     */
    private boolean firstLoad = true;

    /**
     * Set only while parsing a list response, for an entry with url "false" and a matching name. A
     * later list load never clears them; only a successful disconnect does, and it clears all
     * three. While any of them is set, tapping an unlinked entry shows the already-connected
     * error.
     */
    private boolean jawboneConnected = false;
    private boolean fitbitConnected = false;
    private boolean garminConnected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_tracker);

        session = new AppSettings(this);
        headerColor = session.getHeaderColor();

        webView = findViewById(R.id.webView);
        trackerRecyclerView = findViewById(R.id.recycler_view);
        revealLayout = findViewById(R.id.my_view);
        mainLayout = findViewById(R.id.rel_main);

        LinearLayout headerLLayout = findViewById(R.id.header_image);
        // The same null-or-blank test is repeated inside the posted reveal, so the header and the
        // reveal always agree on which color they use.
        if (headerColor != null && !headerColor.trim().equals("")) {
            headerLLayout.setBackgroundColor(Color.parseColor(headerColor));
        } else {
            headerLLayout.setBackgroundColor(Color.parseColor("#00ff00"));
        }

        // Posted so it runs after layout, when the view's bounds and size are measured. Run
        // directly in onCreate, they would still be zero and the reveal would have no radius.
        revealLayout.post(


                new Runnable() {
                    @Override
                    public void run() {

                        if (headerColor != null && !headerColor.trim().equals("")) {

                            // Centered on the view's midpoint in parent coordinates, with the
                            // diagonal as the radius, so the circle reaches every corner. Example:
                            // a 1080x1920 view gives a radius of hypot(1080, 1920) ≈ 2203.
                            Animator animator = RevealAnimations.createRevealAnimator(revealLayout, (revealLayout.getLeft() + revealLayout.getRight()) / 2,
                                    (revealLayout.getTop() + revealLayout.getBottom()) / 2,
                                    (float) (Math.hypot(revealLayout.getWidth(), revealLayout.getHeight())));

                            revealLayout.setBackgroundColor(Color.parseColor(headerColor));
                            // The reveal takes 2.5 seconds and eases in and out. The tracker list
                            // request sent at the end of onCreate runs meanwhile.
                            animator.setDuration(2500L);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());

                            animator.addListener(

                                    new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // The main content becomes visible as soon as the
                                            // reveal begins, not when it ends, so the list can
                                            // appear under the animation.
                                            mainLayout.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    }

                            );
                            // Started only now: without a start delay the start callback runs
                            // inside start(), so the listener must already be attached.
                            animator.start();
                        } else {
                            // Same reveal as the branch above, differing only in the fallback
                            // color.
                            Animator animator = RevealAnimations.createRevealAnimator(revealLayout, (revealLayout.getLeft() + revealLayout.getRight()) / 2,
                                    (revealLayout.getTop() + revealLayout.getBottom()) / 2,
                                    (float) (Math.hypot(revealLayout.getWidth(), revealLayout.getHeight())));

                            revealLayout.setBackgroundColor(Color.parseColor("#00ff00"));
                            animator.setDuration(2500L);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());

                            animator.addListener(

                                    new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            mainLayout.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    }

                            );
                            animator.start();
                        }
                    }
                }
        );


        // The first fetch shows no loader, since the reveal already covers the screen. Later
        // reloads pass true.
        loadConnectedTrackers(false);
    }

    /**
     * Decides what a tap does from the row's url and name. The url "false" marks a service the
     * server reports as already linked; any other value is the address to open for linking.
     */
    TrackerAdapter.TrackerClickListener itemClickListener = new TrackerAdapter.TrackerClickListener() {
        @Override
        public void onTrackerClick(int position) {
            String authUrl = trackers.get(position).url;
            final String name = trackers.get(position).name;
            // A linked row with any other name falls through and the tap does nothing.
            if (authUrl.equalsIgnoreCase("false")) {
                if (name.equalsIgnoreCase("jawbone") || name.equalsIgnoreCase("fitbit") || name.equalsIgnoreCase("garmin")) {
                    new AlertDialog.Builder(SetupTracker.this)
                            .setTitle("Warning")
                            .setMessage(getString(R.string.disconnecting) + " " + name + " " + getString(R.string.tracker_disconnect_warning) + " " + name).setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Network is checked only after the user confirms, so the dialog
                            // appears even when offline.
                            if (AppController.isNetworkAvailable()) {
                                HashMap<String, String> params = AppController.getInstance().getHeaders();
                                // Sends the row's name as the service to unlink. On success,
                                // onSuccess clears all flags, turns off the wearable setting and
                                // reloads the list; on failure it reloads the list and shows the
                                // error.
                                RestService.getInstance(SetupTracker.this).disconnectService(params, name, new MyCallback<>(SetupTracker.this, SetupTracker.this, true, getString(R.string.disconnecting_dots), Constants.RequestType.DISCONNECT_TRACKER));
                            } else {
                                showError(getString(R.string.no_internet_connection));
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create()
                            .show();
                    return;
                }
            } else {
                // Only one wearable can be linked. Any set flag blocks every link path below,
                // including Google Fit and SHealth.
                if (!fitbitConnected && !jawboneConnected && !garminConnected) {
                    // Google Fit and SHealth need no server step. They set the three AppController
                    // switches so that exactly one is on, then leave for MainActivity.
                    if (name.equalsIgnoreCase("GOOGLE")) {
                        AppController.getInstance().setGoogleFitEnabled(true);
                        AppController.getInstance().setSHealthEnabled(false);
                        AppController.getInstance().setWearableTrackerEnabled(false);

                        openMainActivity();
                    } else if (name.equalsIgnoreCase("SHEALTH")) {
                        AppController.getInstance().setSHealthEnabled(true);
                        AppController.getInstance().setGoogleFitEnabled(false);
                        AppController.getInstance().setWearableTrackerEnabled(false);

                        openMainActivity();
                    } else {
                        // Cookies are removed so the login page does not reuse an earlier web
                        // session. The WebView then replaces the list until the flow ends.
                        clearCookies(SetupTracker.this);
                        webView.setVisibility(View.VISIBLE);
                        trackerRecyclerView.setVisibility(View.GONE);

                        // Garmin's flow is followed by page loads rather than by a redirect
                        // address.
                        if (name.equalsIgnoreCase("garmin")) {
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String loadedUrl) {
                                    super.onPageFinished(view, loadedUrl);
                                    String baseUrl = AppController.getInstance().getBaseUrl();
                                    // A finished page whose URL ends in "null" ends the flow. The
                                    // list is reloaded, and if the server now reports garmin as
                                    // linked, updateTrackerState opens MainActivity from that
                                    // response.
                                    if (loadedUrl.endsWith("null")) {
                                        webView.setVisibility(View.GONE);
                                        loadConnectedTrackers(true);
                                    } else if (loadedUrl.startsWith(baseUrl)) {
                                        webView.getSettings().setJavaScriptEnabled(true);
                                        webView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                return super.shouldOverrideUrlLoading(view, url);
                                            }
                                        });
                                        String authToken = AppController.getInstance().getAuthToken();


                                        // With a blank token the page is not reloaded, and the
                                        // WebView stays on screen.
                                        if (!authToken.trim().equals("")) {
                                            Map<String, String> headers = new HashMap<String, String>();
                                            headers.put("Authorization", authToken);
                                            webView.loadUrl(loadedUrl, headers);
                                        }
                                    }
                                }
                            });

                            // Any earlier page is replaced before the real request starts. This
                            // client also sees about:blank finish and tests it like any other URL.
                            webView.loadUrl("about:blank");
                            String authToken = AppController.getInstance().getAuthToken();


                            // The login page is opened only when a token exists. With a blank
                            // token the WebView is shown but nothing loads.
                            if (!authToken.trim().equals("")) {
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put("Authorization", authToken);
                                webView.loadUrl(authUrl, headers);
                            }
                        } else {
                            webView.getSettings().setJavaScriptEnabled(true);
                            // The redirect address is read from the login URL itself. Every later
                            // navigation is compared with it by prefix.
                            Uri uri = Uri.parse(authUrl);
                            final String redirectUri = uri.getQueryParameter("redirect_uri");
                            // Catch the redirect back from the tracker's login page and hand the URL to the server
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                    // Example: with redirect_uri R, a navigation to R?code=abc
                                    // matches. The code "abc" is checked, and the whole URL, not
                                    // just the code, is sent to the server.
                                    if (url.startsWith(redirectUri)) {
                                        Uri uri = Uri.parse(url);
                                        String validCode = uri.getQueryParameter("code");
                                        webView.setVisibility(View.GONE);
                                        if (AppController.isNetworkAvailable()) {
                                            // A missing code, or the literal text "null", does not
                                            // link anything. The list is reloaded so the user can
                                            // choose again.
                                            if (validCode != null && !validCode.equalsIgnoreCase("null")) {
                                                if (AppController.isNetworkAvailable()) {
                                                    HashMap<String, String> params = AppController.getInstance().getHeaders();
                                                    RestService.getInstance(SetupTracker.this).sendAuthCode(params, url, new MyCallback<>(SetupTracker.this, SetupTracker.this, true, getString(R.string.please_wait), Constants.RequestType.SEND_AUTH_CODE));
                                                } else {
                                                    showError(getString(R.string.no_internet_connection));
                                                }
                                            } else {
                                                loadConnectedTrackers(true);
                                            }
                                        } else {
                                            showError(getString(R.string.no_internet_connection));
                                        }
                                    }
                                    // The default result lets the WebView keep loading every URL,
                                    // including the redirect, behind the now hidden view.
                                    return super.shouldOverrideUrlLoading(view, url);
                                }
                            });
                            webView.loadUrl(authUrl);
                        }
                        return;
                    }
                } else {
                    showError(getString(R.string.already_connected_to_tracker));
                }
            }
        }
    };

    /**
     * API 22 and later remove all cookies without waiting for a callback and then flush them to
     * storage. Older versions use CookieSyncManager to remove all and session cookies and then
     * sync.
     */
    public static void clearCookies(Context context) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {

            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Marks a wearable as the active source and turns the other two off. It leaves the screen only
     * when garmin is linked; a linked fitbit or jawbone found in the list only changes the
     * settings.
     */
    private void updateTrackerState() {
        AppController.getInstance().setWearableTrackerEnabled(true);
        AppController.getInstance().setGoogleFitEnabled(false);
        AppController.getInstance().setSHealthEnabled(false);
        if (garminConnected) {
            openMainActivity();
        }
    }

    /**
     * Records setup as done before leaving. finish() removes this screen, so going back from
     * MainActivity does not return here.
     */
    private void openMainActivity() {
        session.setTrackerSetupDone();
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("action", Constants.TRACKER_SETUP_COMPLETED);
        startActivity(i);
        finish();
    }

    private void showError(String errorText) {
        AppController.showAlert(this, true, getString(R.string.error), errorText);
    }

    private boolean checkShealthInstalled() {


        PackageManager p = getApplicationContext().getPackageManager();
        List<String> pack = new ArrayList<>();
        List<ApplicationInfo> installedApps = p.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : installedApps) {
            pack.add(applicationInfo.packageName);
        }

        if (pack.contains("com.sec.android.app.shealth")) {
            return false;
        }
        return false;
    }

    /**
     * Offline, only an error appears and the list is left as it was. showLoader chooses whether
     * MyCallback shows the "checking" progress text.
     */
    private void loadConnectedTrackers(boolean showLoader) {
        if (AppController.isNetworkAvailable()) {
            HashMap<String, String> params = AppController.getInstance().getHeaders();
            RestService.getInstance(this).checkConnectedService(params, new MyCallback<>(this, this, showLoader, getString(R.string.checking), Constants.RequestType.CONNECT_TRACKERS));
        } else {
            showError(getString(R.string.no_internet_connection));
        }
    }

    /**
     * Each of these failures shows the error text. A failed link or disconnect also reloads the
     * list; a failed list request does not ask again.
     */
    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        switch (requestType) {
            case CONNECT_TRACKERS:
            case SEND_AUTH_CODE:
            case DISCONNECT_TRACKER:
                if (requestType != Constants.RequestType.CONNECT_TRACKERS) loadConnectedTrackers(true);
                AppController.showAlert(this, true, getString(R.string.message), t.getLocalizedMessage());
                return;
            default:
                return;
        }
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {

        switch (requestType) {
            case CONNECT_TRACKERS:
                // The body's string form is parsed as JSON. Text that is not JSON, or a missing
                // "urls" or "step_counter" key, goes to the catch below, and the screen keeps its
                // previous list.
                String resp = response.body().toString();

                JSONObject jsonObj;
                try {

                    jsonObj = new JSONObject(resp);

                    // The list is rebuilt on every response, and becomes the one taps read only
                    // when it is shown. Google Fit is always first with url "true", so tapping it
                    // takes the linking branch.
                    List<ConnectedTracker> trackers = new ArrayList<>();
                    checkShealthInstalled();
                    trackers.add(0, new ConnectedTracker("GOOGLE", "true", R.drawable.step_googlefit,""));

                    // Expects {"urls":{"step_counter":[...]}}, where each element carries url,
                    // logo and service_name. optString gives "" for a missing field, so a nameless
                    // entry becomes an empty, unlinked name.
                    JSONArray jsonArray = jsonObj.getJSONObject("urls").getJSONArray("step_counter");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        String serviceUrl = object.optString("url");
                        String iconUrl = object.optString("logo");
                        String name = (object.optString("service_name")).toUpperCase();

                        // Flags are set here while parsing, before the new list is shown. Each
                        // linked wearable calls updateTrackerState right away.
                        if (serviceUrl.equalsIgnoreCase("false")) {
                            if (name.equalsIgnoreCase("jawbone")) jawboneConnected = true;
                            if (name.equalsIgnoreCase("fitbit")) fitbitConnected = true;
                            if (name.equalsIgnoreCase("garmin")) garminConnected = true;

                            if (name.equalsIgnoreCase("jawbone") || name.equalsIgnoreCase("fitbit") || name.equalsIgnoreCase("garmin")) {
                                // For garmin this reaches openMainActivity inside the loop.
                                // finish() does not stop the loop, so the rest of the list is
                                // still parsed and the adapter is still built.
                                updateTrackerState();
                            }
                        }

                        // Server entries get no local drawable (0) and use the logo URL instead.
                        // The Google row is the reverse.
                        trackers.add(new ConnectedTracker(name, serviceUrl,0, iconUrl));
                    }

                    // The Google row is always present, so the size is at least 1 and this block
                    // runs on every parsed response.
                    if (trackers.size() > 0) {
                        webView.setVisibility(View.GONE);
                        trackerRecyclerView.setVisibility(View.VISIBLE);
                        LinearLayoutManager trackerLayoutManager = new LinearLayoutManager(getApplicationContext());

                        trackerRecyclerView.setLayoutManager(trackerLayoutManager);
                        // A new adapter is built on every response rather than updating the old
                        // one. The field is reassigned only after it is attached.
                        trackerAdapter = new TrackerAdapter(this, trackers, firstLoad, itemClickListener, headerColor);

                        trackerRecyclerView.setAdapter(trackerAdapter);
                        this.trackers = trackers;
                        firstLoad = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case SEND_AUTH_CODE:
                // A successful code exchange always marks a wearable as active and leaves the
                // screen.
                updateTrackerState();
                openMainActivity();
                return;
            case DISCONNECT_TRACKER:
                // All three flags are cleared whichever service was named, so any wearable can be
                // linked after the reload.
                jawboneConnected = false;
                fitbitConnected = false;
                garminConnected = false;
                AppController.showAlert( this,  false, getString(R.string.message), getString(R.string.successfully_disconnected));
                AppController.getInstance().setWearableTrackerEnabled(false);
                loadConnectedTrackers(true);

                return;
            default:
                return;
        }
    }
}
