/*
 * Robolectric tests of the card dashboard that MainActivity opens after logging in as Anna against
 * the test server. openDashboard launches the screen and waits for the card list's adapter, card
 * binds and returns the first item of a view type, and click and backToDashboard drive navigation
 * and drain the main looper after each step. The tests compare what the cards, badge and dialogs
 * show with values read from server.state(). Some tests edit that state before a refresh, to see
 * the change reach the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import activity.userprofile.ChangePassword;
import activity.userprofile.LoginActivity;
import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class DashboardFragment2Test extends ServerTest {

    /**
     * Returns only once the dashboard RecyclerView has an adapter, so callers can read item types
     * and counts straight away.
     */
    static MainActivity openDashboard() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        RecyclerView rv = main.findViewById(R.id.rvDashboard);
        idleUntil(() -> rv.getAdapter() != null);
        return main;
    }

    /** The bound card of this view type, scrolled into view. */
    static View card(MainActivity main, int type) {
        RecyclerView rv = main.findViewById(R.id.rvDashboard);
        // Scans adapter positions in order and takes the first match; when no item has the type,
        // the method returns null.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) != type) continue;
            // Scrolling and idling let the RecyclerView bind the item, since
            // findViewHolderForAdapterPosition only finds holders that are laid out.
            rv.scrollToPosition(i);
            idleFor(20);
            return rv.findViewHolderForAdapterPosition(i).itemView;
        }
        return null;
    }

    static String text(View card, int id) {
        // The id must name a TextView inside the card; any other view type throws
        // ClassCastException.
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    static void click(View button) {
        button.performClick();
        // Idling the main looper runs whatever the click posted, such as a fragment transaction,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void backToDashboard(MainActivity main) {
        main.onBackPressed();
        // The list is looked up again inside the condition, so the check reads whichever view the
        // dashboard shows after the back step.
        idleUntil(() -> ((RecyclerView) main.findViewById(R.id.rvDashboard)).getAdapter() != null);
    }

    @Test
    public void cardsAreBuiltFromTheServersAnswer() {
        MainActivity main = openDashboard();
        RecyclerView rv = main.findViewById(R.id.rvDashboard);
        List<Integer> types = new ArrayList<>();
        // Collects the view type of every position, so the whole card order is checked in one
        // comparison.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) types.add(rv.getAdapter().getItemViewType(i));
        // summary, ATSN, referrals, campaign tracker, announcements, featured rewards, events, steps, greetings
        assertEquals(Arrays.asList(0, 8, 1, 7, 2, 3, 4, 5, 6), types);
        // The greetings card says "... Today": today's birthdays (Chloe's), not the week's.
        RecyclerView greetings = card(main, 6).findViewById(R.id.rvGreetings);
        assertEquals("1 Colleague Birthday Today", text(row(greetings, 0), R.id.tv_greeting_message));
        View summary = card(main, 0);
        // The summary card must show the point balance the server computes for Anna.
        assertEquals(String.valueOf(server.state().points("anna@acme.test")), text(summary, R.id.tvRemainingPoints));
        assertEquals(main.getString(R.string.featured_rewards), text(card(main, 3), R.id.itemTitle));
        // The badge counts the unread notifications.
        assertEquals("2", ((TextView) main.findViewById(R.id.searchcounter)).getText().toString());

        // Pull to refresh shows points earned since.
        JsonObject tx = new JsonObject();
        // User pk 1 is the user whose balance is expected to grow after the refresh below.
        tx.addProperty("user", 1);
        tx.addProperty("points", 100);
        tx.addProperty("category", "sales");
        tx.addProperty("reason", "Bonus");
        // LocalDateTime.toString drops zero seconds, so midnight prints as T00:00, and appending
        // ":00" gives a full hours, minutes and seconds timestamp.
        tx.addProperty("created", LocalDate.now().atStartOfDay().toString() + ":00");
        server.state().t("transactions").add(tx);
        ((DashboardFragment2) shown(main)).onRefresh();
        // Read after the transaction is added, so it is the new balance including the 100 bonus
        // points.
        String expected = String.valueOf(server.state().points("anna@acme.test"));
        // card is fetched again on every check instead of reusing summary, so a view rebound by
        // the refresh is the one that gets read.
        idleUntil(() -> expected.equals(text(card(main, 0), R.id.tvRemainingPoints)));

        // The "more" buttons open their tabs.
        click(card(main, 0).findViewById(R.id.btnPointSummaryMore));
        assertTrue(shown(main) instanceof PointsFragment);
        // Each return waits for the card list before the next card is looked up.
        backToDashboard(main);
        click(card(main, 3).findViewById(R.id.btn_view_more));
        assertTrue(shown(main) instanceof RewardsFragment3);
        backToDashboard(main);
        click(card(main, 4).findViewById(R.id.btnMore));
        assertTrue(shown(main) instanceof CalendarPagerFragment);
    }

    @Test
    public void passwordExpiryPromptsToChangeItOrLogsOut() {
        JsonObject anna = server.state().user("anna@acme.test");
        int days = server.state().org.get("password_days").getAsInt();
        // Backdates the change by days - 3, which leaves three days of validity; with 90 allowed
        // days the change is 87 days old, and the prompt should report 3 days.
        anna.addProperty("password_changed", LocalDate.now().minusDays(days - 3).toString());
        MainActivity main = openDashboard();
        AlertDialog prompt = shownAlert();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("3 days"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must start ChangePassword, flagged as a change made from inside the
        // app.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("changing_within_app", false));

        // Expired during a session (a login with an expired password asks to change it first): only Yes, which logs out.
        anna.addProperty("password_changed", LocalDate.now().toString());
        // Anna's password counts as freshly changed at this login, so no prompt appears; only
        // afterwards is it aged past the limit, so the refresh is the first to see the expiry.
        main = openDashboard();
        anna.addProperty("password_changed", LocalDate.now().minusDays(days + 1).toString());
        ((DashboardFragment2) shown(main)).onRefresh();
        idleUntil(() -> shownAlert() != null);
        prompt = shownAlert();
        assertEquals(main.getString(R.string.pwd_update_logout_message), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // A hidden negative button leaves logging out as the only way on.
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Puts the change date back to today, as it was set before the second login.
        anna.addProperty("password_changed", LocalDate.now().toString());
    }

    @Test
    public void chatButtonOpensTheInboxAsTheUser() {
        MainActivity main = openDashboard();
        main.findViewById(R.id.fabFreshChat).performClick();
        // After the tap, Freshchat must hold Anna's email and first name and must have shown the
        // conversations tagged inbox.
        assertEquals("anna@acme.test", Freshchat.getInstance(main).getUser().getEmail());
        assertEquals("Anna", Freshchat.getInstance(main).getUser().getFirstName());
        assertEquals(Arrays.asList("inbox"), Freshchat.getLastShownConversations().getTags());
    }

    @Test
    public void pullToRefreshOfflineStopsTheSpinner() {
        MainActivity main = openDashboard();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity service report no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        // What a finished pull does: the spinner shows and the dashboard is told to refresh.
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true);
        ((DashboardFragment2) shown(main)).onRefresh();
        assertEquals(main.getString(R.string.no_internet), dialogMessage());
        // The refresh must clear the spinner itself when it gives up for lack of network.
        assertFalse(refresh.isRefreshing());
    }
}
