/*
 * Covers the tracker setup screen for the user with no tracker linked: picking Google Fit, linking
 * the second-listed tracker through the embedded WebView's redirect, and handling a failed list
 * load. A fresh server before each test keeps that user without a tracker, because a linked one
 * would skip this screen.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import testsupport.ServerTest;
import utils.AppController;

public class SetupTrackerTest extends ServerTest {

    @Before
    public void freshServer() {
        // a linked tracker would send dev past this screen
        restartServer();
    }

    @Test
    public void pickingGoogleFitAfterTheRevealOpensTheMainScreen() {
        Intent next = logIn("dev@acme.test", "Dev#2024pass");
        assertEquals(SetupTracker.class.getName(), next.getComponent().getClassName());
        SetupTracker setup = launch(SetupTracker.class, next);
        RecyclerView list = setup.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null);
        // Without measure and layout the list has no child views, so getChildAt would return null.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.rel_main).getVisibility());
        // The list shows four trackers in order, with Google first and the other provider second.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("GOOGLE", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tracker_name)).getText().toString());
        assertEquals("FITBIT", ((TextView) list.getChildAt(1).findViewById(R.id.tv_tracker_name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent main = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(setup.isFinishing());
        // Choosing Google Fit turns on the Google Fit flag in AppController.
        assertTrue(AppController.getInstance().isGoogleFitEnabled());
    }

    @Test
    public void linkingAWearableInTheWebViewOpensTheMainScreen() throws Exception {
        SetupTracker setup = launch(SetupTracker.class, logIn("dev@acme.test", "Dev#2024pass"));
        RecyclerView list = setup.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null);
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        WebView web = setup.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // the user allows access on the provider's page, which redirects back with a code
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&approve=yes").openConnection();
        page.setInstanceFollowRedirects(false);
        // Passing the callback URL to the WebView's client, as the WebView would, is what
        // completes the link on the server.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        Intent main = nextStarted(setup);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The user's tracker list now holds only this provider, and Google Fit stays off.
        assertEquals("[\"fitbit\"]", server.state().user("dev@acme.test").get("trackers").toString());
        assertFalse(AppController.getInstance().isGoogleFitEnabled());
    }

    @Test
    public void aFailedListIsShownOnceAndNotAskedForAgain() {
        Intent next = logIn("dev@acme.test", "Dev#2024pass");
        // The server stops after login, so the tracker list request fails.
        server.stop();
        launch(SetupTracker.class, next);
        idleUntil(() -> shownAlert() != null);
        // After the first alert appears, the test idles one more second; any retry of the request
        // in that time would show a second alert and fail the count of 1.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count());
    }
}
