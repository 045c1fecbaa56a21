/*
 * Tests the department details screen that opens from the dashboard's ATSN card, with one tab each
 * for week, month and quarter, and checks its figures against server.state(). Helpers wait for the
 * dashboard, find and tap the card, look up a tab page among the host's child fragments, and read
 * the tile grid into a name-to-value map. pointsSince works out the expected points total from the
 * server's transactions. The tests also leave for the leaderboard and come back, make the server
 * refuse the request by moving Anna to another department, and turn the screen while the details
 * load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rewardz.knrewards.R;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.time.temporal.IsoFields;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class DepartmentDetailsFragmentTest extends ServerTest {

    /** Waits for the dashboard the main screen opens with to show its cards. */
    static void awaitDashboard(MainActivity main) {
        idleUntil(() -> {
            Fragment f = shown(main);
            // The adapter check makes sure the cards have arrived, not just that the fragment
            // exists.
            return f instanceof DashboardFragment2 && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.rvDashboard)).getAdapter() != null;
        });
    }

    /** Taps "view more" on the dashboard's ATSN card. */
    static void viewMoreOnAtsnCard(MainActivity main) {
        RecyclerView dash = shown(main).getView().findViewById(R.id.rvDashboard);
        // Each position is scrolled to in turn, since a holder is only found for a bound item; the
        // first AtsnViewHolder gets the tap.
        for (int k = 0; k < dash.getAdapter().getItemCount(); k++) {
            dash.scrollToPosition(k);
            idleUntil(() -> true);
            RecyclerView.ViewHolder holder = dash.findViewHolderForAdapterPosition(k);
            if (holder instanceof DashboardAdapter.AtsnViewHolder) {
                holder.itemView.findViewById(R.id.btn_view_more).performClick();
                idleUntil(() -> true);
                return;
            }
        }
        // Reached only when no position held an ATSN card.
        throw new AssertionError("no ATSN card");
    }

    /** The view of the host's tab page of this type, or null. */
    static View page(MainActivity main, Class<?> type) {
        Fragment host = shown(main);
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        return null;
    }

    /** Tile name → value, as the page's grid shows them. */
    static Map<String, String> tiles(View page) {
        RecyclerView grid = page.findViewById(R.id.rv_performance);
        Map<String, String> out = new LinkedHashMap<>();
        // Reads only the grid's current child views, so tiles that are not laid out are left out;
        // the LinkedHashMap keeps grid order, and a repeated name keeps its last value.
        for (int k = 0; k < grid.getChildCount(); k++)
            out.put(((TextView) grid.getChildAt(k).findViewById(R.id.tv_tile_name)).getText().toString(),
                    ((TextView) grid.getChildAt(k).findViewById(R.id.tv_tile_value)).getText().toString());
        return out;
    }

    /** Points the server's transactions gave the department's members from a day to today. */
    static int pointsSince(int departmentPk, LocalDate from) {
        int sum = 0;
        for (JsonObject tx : server.state().t("transactions")) {
            JsonObject u = server.state().userByPk(tx.get("user").getAsInt());
            // Only the date part of created is compared, so a transaction at any time on the start
            // day counts.
            LocalDate day = LocalDateTime.parse(tx.get("created").getAsString()).toLocalDate();
            // A transaction counts when its user's departments include the pk, its points are
            // positive and its day is on or after from; for example, a 100-point grant on the
            // start day counts, and a deduction never does.
            if (u.getAsJsonArray("departments").contains(new JsonPrimitive(departmentPk))
                    && tx.get("points").getAsInt() > 0 && !day.isBefore(from)) sum += tx.get("points").getAsInt();
        }
        return sum;
    }

    /** Anna as a member (not a head) of Sales, on the dashboard. */
    static MainActivity memberOnDashboard() {
        // Removing hod makes Anna a plain member before she logs in.
        server.state().user("anna@acme.test").remove("hod");
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        awaitDashboard(main);
        return main;
    }

    @Test
    public void atsnCardOpensTheDepartmentByWeekMonthAndQuarter() {
        MainActivity main = memberOnDashboard();
        viewMoreOnAtsnCard(main);
        idleUntil(() -> page(main, WeekPerformanceFragment.class) != null);
        LocalDate today = LocalDate.now();
        // The year modulo 100, which follows an apostrophe in each period label.
        String yy = String.valueOf(today.getYear() % 100);
        // Labels in tab order: the ISO week number, the short English month name and the quarter
        // number, each followed by the year suffix.
        String[] periods = {"W" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "'" + yy,
                today.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + "'" + yy, "Q" + today.get(IsoFields.QUARTER_OF_YEAR) + "'" + yy};
        // Start days that match the labels: Monday of the current ISO week, the first of the month
        // and the first day of the quarter.
        LocalDate[] starts = {today.with(DayOfWeek.MONDAY), today.withDayOfMonth(1), today.with(IsoFields.DAY_OF_QUARTER, 1)};
        Class<?>[] pages = {WeekPerformanceFragment.class, MonthPerformanceFragment.class, QuarterPerformanceFragment.class};
        int members = 0;
        // The number of users in department pk 1, which the Members tile must show.
        for (JsonObject u : server.state().t("users")) if (u.getAsJsonArray("departments").contains(new JsonPrimitive(1))) members++;
        // The three arrays are indexed by k in tab order, so tab k is checked against periods[k],
        // starts[k] and pages[k].
        for (int k = 0; k < 3; k++) {
            ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(k).select();
            // The lambda below cannot capture the changing loop index, so it takes this final copy
            // of the page class.
            final Class<?> type = pages[k];
            idleUntil(() -> page(main, type) != null);
            View page = page(main, type);
            // The shown name must match the first department row on the server.
            assertEquals(server.state().t("departments").get(0).get("name").getAsString(), ((TextView) page.findViewById(R.id.tv_department_name)).getText().toString());
            assertEquals(periods[k], ((TextView) page.findViewById(R.id.tv_period)).getText().toString());
            assertEquals(String.valueOf(pointsSince(1, starts[k])), tiles(page).get("Points earned"));
            assertEquals(String.valueOf(members), tiles(page).get("Members"));
        }

        // Left for the leaderboard and come back to, the screen builds its tabs again from the answer it kept.
        main.findViewById(R.id.leaderboard).performClick();
        // Both leaderboard lists must have adapters before going back, so the leaderboard has
        // finished loading.
        idleUntil(() -> {
            ListView team = main.findViewById(R.id.leaderboard_listview);
            ListView individual = main.findViewById(R.id.leaderboard_recyclerview);
            return team != null && team.getAdapter() != null && individual != null && individual.getAdapter() != null;
        });
        main.onBackPressed();
        idleUntil(() -> page(main, QuarterPerformanceFragment.class) != null);
        // After the return, the rebuilt tabs still number three, and the quarter tab keeps its
        // label.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(periods[2], ((TextView) page(main, QuarterPerformanceFragment.class).findViewById(R.id.tv_period)).getText().toString());
    }

    @Test
    public void aRefusedRequestShowsTheServersMessageAndBuildsNoTabs() {
        MainActivity main = memberOnDashboard();
        // Moved to another department after the dashboard loaded: the card still points at Sales.
        JsonObject anna = server.state().user("anna@acme.test");
        JsonArray own = anna.getAsJsonArray("departments");
        // A department list holding only pk 3 makes the server refuse the Sales request that the
        // card still makes.
        JsonArray moved = new JsonArray();
        moved.add(3);
        anna.add("departments", moved);
        try {
            viewMoreOnAtsnCard(main);
            idleUntil(() -> dialogMessage() != null && dialogMessage().contains("You can only see your own departments."));
            assertTrue(shown(main) instanceof DepartmentDetailsFragment);
            // With no pager adapter, the refused answer built no tabs.
            assertNull(((ViewPager) main.findViewById(R.id.view_pager)).getAdapter());
        } finally {
            // The original array is put back, so Anna's departments are as they were before the
            // test.
            anna.add("departments", own);
        }
    }

    @Test
    public void theDetailsLandingAfterTheScreenTurnedCrashNothing() {
        MainActivity main = memberOnDashboard();
        // The ATSN tap is passed to turnWhileLoading as the loading action; the test passes if
        // nothing throws.
        LeaderboardContainerFragmentTest.turnWhileLoading(main, () -> viewMoreOnAtsnCard(main));
    }
}
