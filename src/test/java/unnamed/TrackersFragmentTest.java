/*
 * Robolectric tests of the screen that links fitness trackers, opened from the "connect apps"
 * drawer row while logged in as anna against a test server whose state the tests both read and
 * edit. The helpers poll rather than wait a fixed time: row lays the RecyclerView out on each pass
 * until a row with the wanted name and state appears, and awaitAlert scans showing dialogs for a
 * message. OAuth links are driven by hand: load makes the provider's GET with HttpURLConnection,
 * and the Location it returns is handed to the web view's client as if the page had redirected.
 * linked reads the server's record of anna's trackers, so tests check the server and the list side
 * by side.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.rewardz.knrewards.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import activity.userprofile.MainActivity;
import retrofit.ProgressHUD;
import testsupport.ServerTest;
import utils.AppController;

public class TrackersFragmentTest extends ServerTest {

    /**
     * Tests must not depend on each other's order: several remove fitbit from anna or link another
     * tracker, while theScreenShowsActivityAndStepTabs still expects FITBIT to read Connected,
     * which relies on restartServer below.
     */
    @Before
    public void freshServer() {
        // each test links and unlinks anna's trackers
        restartServer();
        MainActivity.fitnessClient = null; // an earlier test's Google Fit client
    }

    /** Waits until a dialog with this message is showing (the list reload's loader may be shown after it). */
    static void awaitAlert(String text) {
        // ShadowDialog.getShownDialogs also lists dialogs dismissed since, so only those still
        // showing are checked, and a match is by substring of the message text.
        idleUntil(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // A dialog with no standard message view, such as a loader, gives null here and is
                // passed over.
                TextView m = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                if (m != null && m.getText().toString().contains(text)) return true;
            }
            return false;
        });
    }

    /** Anna's main screen as login opens it, then the "connect apps" drawer row. */
    static TrackersFragment openConnectApps(MainActivity main) {
        main.findViewById(R.id.connect_apps).performClick();
        idleFor(200);
        // The click swaps the fragment the activity shows, so it is polled until it is a
        // TrackersFragment; the cast below depends on that.
        idleUntil(() -> shown(main) instanceof TrackersFragment);
        return (TrackersFragment) shown(main);
    }

    /** The tracker row with this name once the list shows it with this state ("Connect"/"Connected"). */
    static View row(Fragment tab, int listId, String name, String state) {
        RecyclerView list = tab.getView().findViewById(listId);
        // A one-slot array and a StringBuilder because the lambda may only capture effectively
        // final locals; seen is rebuilt each pass so that on failure it holds what the list showed
        // last.
        View[] found = new View[1];
        StringBuilder seen = new StringBuilder();
        try {
        idleUntil(() -> {
            seen.setLength(0);
            // RecyclerView only attaches its child views during layout, so the list is measured
            // and laid out at 1080 by 1920 on every pass to pick up adapter changes.
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            // Reset so a match from an earlier pass no longer counts once the list has changed.
            found[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                seen.append(((TextView) v.findViewById(R.id.tv_tracker_name)).getText()).append('=').append(((TextView) v.findViewById(R.id.tv_tracker_state)).getText()).append(' ');
                // Both texts must match exactly, so a row with the right name but the other state
                // keeps the polling going; this is how callers wait for Connected to turn into
                // Connect after a tap.
                if (name.equals(((TextView) v.findViewById(R.id.tv_tracker_name)).getText().toString())
                        && state.equals(((TextView) v.findViewById(R.id.tv_tracker_state)).getText().toString())) found[0] = v;
            }
            return found[0] != null;
        });
        } catch (AssertionError e) {
            // Replaces the timeout's AssertionError with what was on screen, e.g. "no
            // JAWBONE=Connected in FITBIT=Connect JAWBONE=Connect  dialog " followed by whatever
            // dialogMessage reports.
            throw new AssertionError("no " + name + "=" + state + " in " + seen + " dialog " + dialogMessage());
        }
        return found[0];
    }

    /** A GET as the web view would make it, redirects not followed: the redirect target, or null. */
    static String load(String url, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed so the Location header can be handed to the web view client
        // instead of being fetched here.
        c.setInstanceFollowRedirects(false);
        // Added only when given, as for the Garmin pages, which are loaded with the app's
        // Authorization header.
        if (authorization != null) c.setRequestProperty("Authorization", authorization);
        // Any 4xx or 5xx answer fails the test with the URL and code in the message; a page with
        // no Location header makes the method return null.
        assertTrue(url + " -> " + c.getResponseCode(), c.getResponseCode() < 400);
        return c.getHeaderField("Location");
    }

    /** The dashboard may have connected Google Fit: the user disconnects it first (a tap on its row). */
    static void googleFitOff(StepTrackerFragment steps) {
        RecyclerView list = steps.getView().findViewById(R.id.rv_step_trackers);
        // The adapter is awaited first so the row lookup below has a list to search.
        idleUntil(() -> list.getAdapter() != null);
        if (AppController.getInstance().isGoogleFitConnected()) {
            // Tapping the connected GOOGLE row disconnects it with no confirmation dialog; the
            // second lookup waits until the row reads Connect again.
            row(steps, R.id.rv_step_trackers, "GOOGLE", "Connected").performClick();
            row(steps, R.id.rv_step_trackers, "GOOGLE", "Connect");
        }
    }

    static JsonArray linked(String email) {
        // The tests treat this as the array the server itself holds: removing an entry here is how
        // they start anna with no tracker linked.
        return server.state().user(email).getAsJsonArray("trackers");
    }

    static void confirm() {
        // Presses the positive button of the dialog shownAlert returns, such as the prompt a tap
        // on a Connected row raises before disconnecting.
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theScreenShowsActivityAndStepTabs() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        TrackersFragment trackers = openConnectApps(main);
        ViewPager pager = trackers.getView().findViewById(R.id.view_pager);
        // Exactly two pages: activity trackers first, step trackers second.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(text(R.string.activity_trackers), pager.getAdapter().getPageTitle(0));
        assertEquals(text(R.string.step_trackers), pager.getAdapter().getPageTitle(1));
        ActivityTrackerFragment activity = child(trackers, ActivityTrackerFragment.class);
        // anna starts with FITBIT linked and none of the activity trackers.
        row(activity, R.id.rv_activity_trackers, "RUNKEEPER", "Connect");
        row(activity, R.id.rv_activity_trackers, "STRAVA", "Connect");
        StepTrackerFragment steps = child(trackers, StepTrackerFragment.class);
        row(steps, R.id.rv_step_trackers, "FITBIT", "Connected");
        row(steps, R.id.rv_step_trackers, "JAWBONE", "Connect");
    }

    @Test
    public void aWearableIsDisconnectedThenAnotherLinkedByOAuth() throws Exception {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        StepTrackerFragment steps = child(openConnectApps(main), StepTrackerFragment.class);
        // only one wearable at a time
        row(steps, R.id.rv_step_trackers, "JAWBONE", "Connect").performClick();
        awaitDialog(text(R.string.already_connected_to_tracker));
        // All dialogs so far are dismissed so the disconnect prompt that follows is the only one
        // showing when confirm presses it.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();

        row(steps, R.id.rv_step_trackers, "FITBIT", "Connected").performClick();
        confirm();
        awaitAlert(text(R.string.successfully_disconnected));
        row(steps, R.id.rv_step_trackers, "FITBIT", "Connect");
        // Checks the server's record too, not just the row label.
        assertFalse(linked("anna@acme.test").contains(new JsonPrimitive("fitbit")));

        googleFitOff(steps);
        row(steps, R.id.rv_step_trackers, "JAWBONE", "Connect").performClick();
        // The tap shows the fragment's web view and loads the provider's page into it; Robolectric
        // records the URL rather than fetching it.
        WebView web = steps.webView;
        assertEquals(View.VISIBLE, web.getVisibility());
        String page = shadowOf(web).getLastLoadedUrl();
        // the user allows access on the provider's page, which redirects back with a code
        String redirect = load(page + "&approve=yes", null);
        // The app's WebViewClient gets the redirect as the web view would offer it; handling the
        // code there links jawbone on the server and hides the web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        row(steps, R.id.rv_step_trackers, "JAWBONE", "Connected");
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(linked("anna@acme.test").contains(new JsonPrimitive("jawbone")));
    }

    @Test
    public void aDeniedOrReusedCodeLinksNothing() throws Exception {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        linked("anna@acme.test").remove(new JsonPrimitive("fitbit"));
        StepTrackerFragment steps = child(openConnectApps(main), StepTrackerFragment.class);
        googleFitOff(steps);

        row(steps, R.id.rv_step_trackers, "JAWBONE", "Connect").performClick();
        String page = shadowOf(steps.webView).getLastLoadedUrl();
        // A refusal still comes back as a redirect with a Location; the app hides the web view and
        // links nothing, so with fitbit removed the server list stays empty.
        String denied = load(page + "&approve=no", null);
        shadowOf(steps.webView).getWebViewClient().shouldOverrideUrlLoading(steps.webView, denied);
        assertEquals(View.GONE, steps.webView.getVisibility());
        row(steps, R.id.rv_step_trackers, "JAWBONE", "Connect");
        assertEquals(0, linked("anna@acme.test").size());

        // a code the server already took (the link was then undone) is refused with the server's text

        row(steps, R.id.rv_step_trackers, "JAWBONE", "Connect").performClick();
        String used = load(shadowOf(steps.webView).getLastLoadedUrl() + "&approve=yes", null);
        // Loading the redirect target once spends the code and links jawbone; jawbone is then
        // removed again so the size check below can only pass if the second use is refused.
        load(used, null);
        server.state().user("anna@acme.test").getAsJsonArray("trackers").remove(new JsonPrimitive("jawbone"));
        shadowOf(steps.webView).getWebViewClient().shouldOverrideUrlLoading(steps.webView, used);
        // The alert carries the server's own message text.
        awaitAlert("Invalid or used code for jawbone.");
        assertEquals(0, linked("anna@acme.test").size());
    }

    @Test
    public void garminIsLinkedThroughItsPagesThenDisconnected() throws Exception {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        linked("anna@acme.test").remove(new JsonPrimitive("fitbit"));
        StepTrackerFragment steps = child(openConnectApps(main), StepTrackerFragment.class);
        googleFitOff(steps);
        row(steps, R.id.rv_step_trackers, "GARMIN", "Connect").performClick();
        WebView web = steps.webView;
        // The app's Authorization header, sent with both the provider's approve request and the
        // second callback load.
        String token = AppController.getInstance().getAuthorizationHeader();
        // the web view follows the provider's redirect to the app's server, then the page finishes
        String callback = load(shadowOf(web).getLastLoadedUrl() + "&approve=yes", token);
        // Loaded with no Authorization header, the callback page answers without a redirect.
        assertNull(load(callback, null));
        // The first finish of the callback page makes the app load that same URL again in its web
        // view, which the next assert checks; the request is then replayed with the header and the
        // page reported finished a second time, after which GARMIN reads Connected.
        shadowOf(web).getWebViewClient().onPageFinished(web, callback);
        assertEquals(callback, shadowOf(web).getLastLoadedUrl());
        assertNull(load(callback, token));
        shadowOf(web).getWebViewClient().onPageFinished(web, callback);
        row(steps, R.id.rv_step_trackers, "GARMIN", "Connected");
        assertTrue(linked("anna@acme.test").contains(new JsonPrimitive("garmin")));

        // Disconnecting goes through the same confirm prompt as FITBIT.
        row(steps, R.id.rv_step_trackers, "GARMIN", "Connected").performClick();
        confirm();
        awaitAlert(text(R.string.successfully_disconnected));
        row(steps, R.id.rv_step_trackers, "GARMIN", "Connect");
        // Zero because fitbit was removed at the start and garmin has just been unlinked.
        assertEquals(0, linked("anna@acme.test").size());
    }

    @Test
    public void googleFitIsPickedThenDisconnected() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        linked("anna@acme.test").remove(new JsonPrimitive("fitbit"));
        StepTrackerFragment steps = child(openConnectApps(main), StepTrackerFragment.class);
        googleFitOff(steps);
        // No web view is involved: the connection is awaited through AppController, and the app
        // then shows a screen other than the trackers.
        row(steps, R.id.rv_step_trackers, "GOOGLE", "Connect").performClick();
        idleUntil(() -> AppController.getInstance().isGoogleFitConnected());
        assertTrue(AppController.getInstance().isGoogleFitEnabled());
        assertFalse(shown(main) instanceof TrackersFragment);

        // The screen is opened again to reach the GOOGLE row, now Connected.
        steps = child(openConnectApps(main), StepTrackerFragment.class);
        // No confirm step: the tap alone turns the row back to Connect and disconnects the static
        // Google Fit client.
        row(steps, R.id.rv_step_trackers, "GOOGLE", "Connected").performClick();
        row(steps, R.id.rv_step_trackers, "GOOGLE", "Connect");
        assertFalse(AppController.getInstance().isGoogleFitConnected());
        assertFalse(MainActivity.fitnessClient.isConnected());
    }

    @Test
    public void aFailedListIsShownOnceATabAndNotAskedForAgain() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        // The server is stopped only after 300 ms without serving anything, so it is not cut off
        // in the middle of the dashboard's own requests.
        idleUntil(() -> System.currentTimeMillis() - server.lastServed() > 300);
        server.stop();
        openConnectApps(main);
        // One more second of idling gives the app time to show further error alerts if it asked
        // the stopped server again.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        // One alert per tab: exactly two showing AppCompat alerts.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.support.v7.app.AlertDialog && d.isShowing()).count());
    }

    @Test
    public void aTapAfterTheActivityTrackersWentAwayActsOnTheRowShown() {
        // Built with buildActivity rather than launch so the controller is at hand for pause and
        // resume.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, logIn("anna@acme.test", "Anna#2024")).setup();
        ActivityTrackerFragment activity = child(openConnectApps(app.get()), ActivityTrackerFragment.class);
        row(activity, R.id.rv_activity_trackers, "RUNKEEPER", "Connect");
        // The org's activity tracker list on the server is emptied while RUNKEEPER is on screen.
        server.state().org.getAsJsonObject("trackers").add("activity_tracker", new JsonArray());
        // the user leaves the app and comes back: the list is fetched again and has no activity trackers
        app.pause().resume();
        // The tap below waits until the reload's ProgressHUD is gone.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressHUD && d.isShowing()));
        // RUNKEEPER is still found as Connect after the refetch returned no activity trackers, and
        // tapping it opens the web view as before.
        row(activity, R.id.rv_activity_trackers, "RUNKEEPER", "Connect").performClick();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }
}
