/*
 * Fetches the user's activity trackers from the server, shows them in a vertical list, and lets a
 * tap either unlink a linked tracker or link one through an in-page WebView login. onResume starts
 * the list request, and onSuccess parses the reply into ConnectedTrackers and a fresh
 * TrackerAdapter wired to trackerClickListener. The listener reads the same trackers field by
 * position. The WebView and RecyclerView take turns being visible. onAttach must run before any
 * request, since every request, dialog and string lookup goes through the stored context.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

/**
 * Lists the user's activity trackers from the server and connects or disconnects them. All three
 * request types report back through onSuccess and onFailure, and each outcome but a failed list
 * request ends by refetching the list.
 */
public final class ActivityTrackerFragment extends Fragment implements RestCallback {

    private RecyclerView trackerRecyclerView;
    /**
     * List behind the current adapter. It is replaced only together with a new adapter, so a click
     * position always indexes the list on screen; it is null until the first non-empty reply.
     */
    private List<ConnectedTracker> trackers;
    private String headerColor;

    /**
     * Set in onAttach and used for every request, dialog and string lookup, so it is null before
     * attach.
     */
    Context context;
    /**
     * Shown only while a provider login page is open; hidden again on redirect or when a non-empty
     * list arrives.
     */
    WebView webView;

    public ActivityTrackerFragment() {

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        AppSettings settings = new AppSettings(context);
        // The header colour, read once at attach and later handed to the adapter, so a colour
        // changed afterwards is not seen.
        headerColor = settings.getHeaderColor();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_activity_tracker, container, false);

        trackerRecyclerView = view.findViewById(R.id.rv_activity_trackers);
        webView = view.findViewById(R.id.webView);

        // set the layout for recycler view to be vertical
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        trackerRecyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refetching on every resume keeps link states current after the user returns to the
        // screen.
        fetchConnectedTrackers();
    }

    private void showError(String msg) {
        AppController.showAlertDialog(getActivity(), true, getString(R.string.error), msg);
    }

    public static void clearCookies(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // Before API 22 the cookie store has to be synced explicitly for the removal to reach
            // storage, hence the start, remove, stop and sync order.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * The CONNECT_TRACKERS tag on the callback is what routes the reply to the list-parsing branch
     * of onSuccess or onFailure.
     */
    final void fetchConnectedTrackers() {
        if (AppController.isNetworkAvailable()) {
            HashMap<String, String> headers = AppController.getInstance().getHeaders();
            RestService.getInstance(context).checkConnectedService(headers,
                    new MyCallback<>(context, this, true, context.getString(R.string.checking),
                            Constants.RequestType.CONNECT_TRACKERS));
        } else {
            // Offline, only an error is shown, and the list on screen stays as it was.
            showError(context.getString(R.string.no_internet_connection));
        }
    }

    TrackerAdapter.TrackerClickListener trackerClickListener = new TrackerAdapter.TrackerClickListener() {
        @Override
        public void onTrackerClick(int position) {

            // The adapter's position indexes this.trackers, which is valid only because onSuccess
            // assigns that field alongside the adapter.
            String authUrl = trackers.get(position).url;

            // if url is false then it is connected already

            if (authUrl.equalsIgnoreCase("false")) {
                // Only a name equal to "runkeeper" in any case (names are upper-cased at parse,
                // e.g. "RUNKEEPER") takes this branch; every other linked tracker is unlinked as
                // "strava".
                if (trackers.get(position).name.equalsIgnoreCase("runkeeper"))
                    if (AppController.isNetworkAvailable()) {
                        HashMap<String, String> headers = AppController.getInstance().getHeaders();
                        RestService.getInstance(context).disconnectService(
                                headers, "runkeeper",
                                new MyCallback<>(context, ActivityTrackerFragment.this, true,
                                        context.getString(R.string.disconnecting_dots),
                                        Constants.RequestType.DISCONNECT_TRACKER));
                    } else {
                        showError(context.getString(R.string.no_internet_connection));
                    }
                else {
                    if (AppController.isNetworkAvailable()) {
                        HashMap<String, String> headers = AppController.getInstance().getHeaders();
                        RestService.getInstance(context).disconnectService(
                                headers, "strava",
                                new MyCallback<>(context, ActivityTrackerFragment.this, true,
                                        context.getString(R.string.disconnecting_dots),
                                        Constants.RequestType.DISCONNECT_TRACKER));
                    } else {
                        showError(context.getString(R.string.no_internet_connection));
                    }
                }

            } else {

                // Cookies are wiped first so the provider's login page opens without a session
                // left over from an earlier sign-in.
                clearCookies(context);
                webView.clearView();
                webView.setVisibility(View.VISIBLE);
                trackerRecyclerView.setVisibility(View.GONE);

                String redirectUri = Uri.parse(authUrl).getQueryParameter("redirect_uri");

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith(redirectUri)) {
                            String authCode = Uri.parse(url).getQueryParameter("code");
                            // close the webview
                            webView.setVisibility(View.GONE);
                            if (AppController.isNetworkAvailable()) {
                                // No code, or the literal text "null" (as when the user declines
                                // on the provider page), sends nothing and just reloads the list.
                                if (authCode != null && !authCode.equalsIgnoreCase("null")) {
                                    if (AppController.isNetworkAvailable()) {
                                        HashMap<String, String> headers = AppController.getInstance().getHeaders();
                                        // The whole redirect URL goes to the server, not just the
                                        // extracted code; the code is used only to decide whether
                                        // to send.
                                        RestService.getInstance(context).sendAuthCode(
                                                headers,
                                                url,
                                                new MyCallback<>(context, ActivityTrackerFragment.this, true,
                                                        context.getString(R.string.please_wait),
                                                        Constants.RequestType.SEND_AUTH_CODE));
                                    } else {
                                        showError(getString(R.string.no_internet_connection));
                                    }
                                } else {
                                    fetchConnectedTrackers();
                                }
                            } else {
                                showError(getString(R.string.no_internet_connection));
                            }
                        }
                        // WebViewClient's default returns false, so the WebView still loads the
                        // redirect URL even though it is now hidden.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
                webView.loadUrl(authUrl);
            }
        }
    };

    @Override
    public final void onFailure(Call call, Throwable t, Constants.RequestType requestType) {

        // All three failures show the error text. A failed link or disconnect also reloads the
        // list; a failed list request is not asked again.
        switch (requestType) {
            case CONNECT_TRACKERS:
            case SEND_AUTH_CODE:
            case DISCONNECT_TRACKER:
                AppController.showAlertDialog(context, true, context.getString(R.string.message),
                        t.getLocalizedMessage());
                if (requestType != Constants.RequestType.CONNECT_TRACKERS) fetchConnectedTrackers();
        }
    }

    @Override
    public final void onSuccess(Response response, Constants.RequestType requestType) {

        switch (requestType) {
            case CONNECT_TRACKERS:
                // The body's toString output is parsed as JSON text, so the converter in use must
                // give back the raw JSON from toString.
                String responseBody = response.body().toString();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // A missing "urls" object or "activity_tracker" array throws, and the error is
                    // only logged. The adapter keeps whatever it showed before, and taps keep
                    // reading the list it shows.
                    List<ConnectedTracker> trackers = new ArrayList<>();
                    JSONArray trackerJsonArray = jsonObject.getJSONObject("urls").getJSONArray("activity_tracker");

                    for (int index = 0; index < trackerJsonArray.length(); index++) {

                        JSONObject trackerJsonObject = trackerJsonArray.getJSONObject(index);
                        // optString yields an empty string for a missing key, so an incomplete
                        // entry still becomes a tracker and does not abort the parse.
                        String url = trackerJsonObject.optString("url");
                        String logo = trackerJsonObject.optString("logo");
                        String name = trackerJsonObject.optString("service_name");

                        trackers.add(new ConnectedTracker(name.toUpperCase(), url, 0, logo));
                    }

                    // An empty array changes nothing: the previous adapter, the trackers field and
                    // the view visibility all stay as they were.
                    if (trackers.size() > 0) {
                        // hide the webview and show the recyclerview
                        webView.setVisibility(View.GONE);
                        trackerRecyclerView.setVisibility(View.VISIBLE);
                        TrackerAdapter trackerAdapter = new TrackerAdapter(
                                context, trackers, false, trackerClickListener, headerColor);
                        trackerRecyclerView.setAdapter(trackerAdapter);
                        this.trackers = trackers;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            case SEND_AUTH_CODE:
                // A successful link only reloads the list, which then shows the tracker's new
                // state.
                fetchConnectedTrackers();
                break;

            case DISCONNECT_TRACKER:
                AppController.showAlertDialog(context, false, context.getString(R.string.message),
                        context.getString(R.string.successfully_disconnected));
                fetchConnectedTrackers();
                break;
        }
    }
}
