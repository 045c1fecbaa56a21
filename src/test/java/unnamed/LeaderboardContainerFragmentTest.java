/*
 * Tests the leaderboard screen against the server's seeded users, departments, point categories
 * and transactions. Each expected ranking is recomputed here from the transactions and compared
 * with the rows the adapters render. The tests cover the individual tab's window around the user
 * and its full list, the team tab's totals and rank, the category filter and its check mark,
 * opening colleagues' profiles, a category removed on the server, the drawer, a hidden team tab,
 * and a screen recreated while answers are held back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import activity.userprofile.MainActivity;
import activity.userprofile.MyProfile;
import testsupport.ServerTest;

public class LeaderboardContainerFragmentTest extends ServerTest {

    /** Points the server's transactions give a user (pk), in one category (slug) or all. */
    static int earned(int userPk, String category) {
        // The points test runs before the category is read, so rows with no category string, such
        // as redemptions with negative points, never reach the comparison. A null category sums
        // every category.
        int sum = 0;
        for (JsonObject tx : server.state().t("transactions")) {
            int p = tx.get("points").getAsInt();
            if (tx.get("user").getAsInt() == userPk && p > 0
                    && (category == null || category.equals(tx.get("category").getAsString()))) sum += p;
        }
        return sum;
    }

    /** The server's users as "First Last points", most points first. */
    static List<String> ranking(String category) {
        List<JsonObject> users = new ArrayList<>(server.state().t("users"));
        // Sorting on the negated sum gives most points first. List.sort is stable, so ties keep
        // the server table's order. For example, 120, 40 and 90 come out as 120, 90, 40.
        users.sort(Comparator.comparingInt((JsonObject u) -> -earned(u.get("pk").getAsInt(), category)));
        List<String> out = new ArrayList<>();
        for (JsonObject u : users)
            out.add(u.get("first_name").getAsString() + " " + u.get("last_name").getAsString() + " " + earned(u.get("pk").getAsInt(), category));
        return out;
    }

    /** What each row of a list shows in the two text views. */
    static List<String> rows(ListView list, int nameId, int pointsId) {
        List<String> out = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            // A null convertView makes each row build fresh, so rows not on screen are read too.
            View row = list.getAdapter().getView(k, null, list);
            out.add(((TextView) row.findViewById(nameId)).getText() + " " + ((TextView) row.findViewById(pointsId)).getText());
        }
        return out;
    }

    static MainActivity openLeaderboard() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        // The bottom navigation's leaderboard entry opens the screen.
        main.findViewById(R.id.leaderboard).performClick();
        idleUntil(() -> main.findViewById(R.id.leaderboard_recyclerview) != null
                && ((ListView) main.findViewById(R.id.leaderboard_recyclerview)).getAdapter() != null);
        return main;
    }

    @Test
    public void rankingsComeFromTheServersPointsAndFilterByCategory() {
        MainActivity main = openLeaderboard();
        ListView individual = main.findViewById(R.id.leaderboard_recyclerview);
        List<String> all = ranking(null);
        // me is the position of the user with pk 1, the logged-in user, in the full ranking.
        int me = all.indexOf("Anna Lee " + earned(1, null));
        // The first view shows up to two rows above and two below the user, cut off at the ends.
        // With me = 4 that is positions 2 to 6, and with me = 0 it is positions 0 to 2.
        assertEquals(all.subList(Math.max(0, me - 2), Math.min(all.size(), me + 3)),
                rows(individual, R.id.tv_user_name, R.id.tv_user_points));
        main.findViewById(R.id.iv_top_ten).performClick();
        // The top-ten button swaps in the full list, so the wait is for the count to reach every
        // user.
        idleUntil(() -> individual.getAdapter().getCount() == all.size());
        assertEquals(all, rows(individual, R.id.tv_user_name, R.id.tv_user_points));

        // Team tab: departments by the sum of their members' points.
        ListView team = main.findViewById(R.id.leaderboard_listview);
        idleUntil(() -> team.getAdapter() != null);
        List<String> depts = new ArrayList<>();
        for (JsonObject d : server.state().t("departments")) {
            int sum = 0;
            for (JsonObject u : server.state().t("users"))
                if (u.getAsJsonArray("departments").contains(d.get("pk"))) sum += earned(u.get("pk").getAsInt(), null);
            // The points go first, so the sort below can parse the leading number.
            depts.add(sum + " " + d.get("name").getAsString());
        }
        // Most points first, with ties kept in table order.
        depts.sort(Comparator.comparingInt((String s) -> -Integer.parseInt(s.split(" ")[0])));
        // The ids are passed points-first, so rows match the expected "points name" form.
        assertEquals(depts, rows(team, R.id.tv_department_points, R.id.tv_department_name));
        int mine = 0;
        while (!depts.get(mine).endsWith(" Sales")) mine++;
        assertEquals(main.getString(R.string.your_team_rank_is) + " " + (mine + 1), ((TextView) main.findViewById(R.id.tv_team_rank)).getText().toString());

        // Filter: pick "Sales" and apply; the individual tab reloads ranked by that category's points.
        pickCategory(main, "Sales", null);
        // Waits until the filter has closed and the list has reloaded with an adapter.
        idleUntil(() -> main.findViewById(R.id.lv_filter_category) == null
                && ((ListView) main.findViewById(R.id.leaderboard_recyclerview)).getAdapter() != null);
        assertEquals("Sales", ((TextView) main.findViewById(R.id.tv_point_category)).getText().toString());
        // The filter is applied by the category's slug, here "sales", not by its display name.
        assertEquals(ranking("sales"), rows(main.findViewById(R.id.leaderboard_recyclerview), R.id.tv_user_name, R.id.tv_user_points));
    }

    /** Opens the filter, taps the category's row (running the step between) and applies it. */
    static void pickCategory(MainActivity main, String name, Runnable beforeTap) {
        main.findViewById(R.id.linear_filter).performClick();
        idleUntil(() -> main.findViewById(R.id.lv_filter_category) != null
                && ((ListView) main.findViewById(R.id.lv_filter_category)).getAdapter() != null);
        ListView categories = main.findViewById(R.id.lv_filter_category);
        // The optional step runs once the categories are listed but before the tap, so server
        // state can change between the two.
        if (beforeTap != null) beforeTap.run();
        // Only laid-out children are searched, and every row with that name is tapped.
        for (int k = 0; k < categories.getChildCount(); k++)
            if (((TextView) categories.getChildAt(k).findViewById(R.id.tv_category_name)).getText().toString().equals(name))
                categories.getChildAt(k).performClick();
        main.findViewById(R.id.tv_appy).performClick();
    }

    /** The name on the row of the list that shows a check, or null when none does. */
    static String checkedRow(ListView list) {
        // A short idle first, so a tap's check state has settled.
        idleFor(50);
        for (int k = 0; k < list.getChildCount(); k++)
            if (((CheckedTextView) list.getChildAt(k)).isChecked()) return ((TextView) list.getChildAt(k)).getText().toString();
        return null;
    }

    @Test
    public void theFilterChecksTheCategoryInForceAndTheOneTapped() {
        MainActivity main = openLeaderboard();
        main.findViewById(R.id.linear_filter).performClick();
        idleUntil(() -> main.findViewById(R.id.lv_filter_category) != null
                && ((ListView) main.findViewById(R.id.lv_filter_category)).getChildCount() > 0);
        ListView categories = main.findViewById(R.id.lv_filter_category);
        // With nothing applied yet, the "All" row is the one checked.
        assertEquals(main.getString(R.string.all), checkedRow(categories));
        // Child 2 is the Sales row in the list's order.
        categories.getChildAt(2).performClick();
        assertEquals("Sales", checkedRow(categories));

        main.findViewById(R.id.tv_appy).performClick();
        idleUntil(() -> main.findViewById(R.id.lv_filter_category) == null);
        main.findViewById(R.id.linear_filter).performClick();
        idleUntil(() -> main.findViewById(R.id.lv_filter_category) != null
                && ((ListView) main.findViewById(R.id.lv_filter_category)).getChildCount() > 0);
        // Reopening the filter checks the category already applied, not "All".
        assertEquals("Sales", checkedRow(main.findViewById(R.id.lv_filter_category)));
    }

    @Test
    public void aPublicColleaguesRowOpensTheProfileAndBackReturnsAPrivateOneOpensNothing() {
        MainActivity main = openLeaderboard();
        main.findViewById(R.id.iv_top_ten).performClick();
        ListView individual = main.findViewById(R.id.leaderboard_recyclerview);
        idleUntil(() -> individual.getAdapter().getCount() == server.state().t("users").size());
        List<String> names = rows(individual, R.id.tv_user_name, R.id.tv_user_points);
        // The row of the user with pk 5 starts nothing, which is how a private profile is handled.
        individual.getAdapter().getView(names.indexOf("Eva Lim " + earned(5, null)), null, individual).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The row of the user with pk 2 starts the profile screen with that pk in "pk_user".
        individual.getAdapter().getView(names.indexOf("Ben Tan " + earned(2, null)), null, individual).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("pk_user", 0));
        MyProfile bens = launch(MyProfile.class, opened);
        idleUntil(() -> ((TextView) bens.findViewById(R.id.tv_username)).getText().toString().equals("Ben Tan"));
        bens.onBackPressed();
        // Back from the profile starts the main screen again, and that intent is launched to
        // confirm the leaderboard shows.
        MainActivity back = launch(MainActivity.class, shadowOf(bens).getNextStartedActivity());
        idleUntil(() -> back.findViewById(R.id.leaderboard_recyclerview) != null);
    }

    @Test
    public void aCategoryGoneFromTheServerShowsItsMessage() {
        MainActivity main = openLeaderboard();
        List<JsonObject> categories = server.state().t("point_categories");
        // The third category is taken out during the pick and put back in finally, because the
        // table is shared with other tests.
        JsonObject wellness = categories.get(2);
        try {
            // Removing it before the tap means the apply asks the server for a category it no
            // longer has.
            pickCategory(main, wellness.get("name").getAsString(), () -> categories.remove(wellness));
            idleUntil(() -> dialogMessage() != null && dialogMessage().contains("Unknown point category."));
        } finally {
            categories.add(wellness);
        }
    }

    @Test
    public void theMenuButtonOpensTheDrawer() {
        MainActivity main = openLeaderboard();
        DrawerLayout drawer = MainActivity.drawerLayout;
        assertTrue(!drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.menupanel).performClick();
        assertTrue(drawerOpens(drawer));
    }

    @Test
    public void aHiddenTeamLeaderboardLeavesOnlyTheIndividualTab() {
        // The flag is set before logging in and reset in finally.
        server.state().org.addProperty("hide_team_leaderboard", true);
        try {
            MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
            DepartmentDetailsFragmentTest.awaitDashboard(main);
            main.findViewById(R.id.leaderboard).performClick();
            idleUntil(() -> main.findViewById(R.id.leaderboard_recyclerview) != null);
            TabLayout tabs = main.findViewById(R.id.tab_layout);
            // With the team tab hidden, only the individual tab remains.
            assertEquals(1, tabs.getTabCount());
            assertEquals(main.getString(R.string.individual), tabs.getTabAt(0).getText().toString());
        } finally {
            server.state().org.addProperty("hide_team_leaderboard", false);
        }
    }

    /** Runs the step and turns the screen while the server holds its answers back, then lets them land. */
    static void turnWhileLoading(MainActivity main, Runnable step) {
        // While the server state's monitor is held, the server holds its answers back, so both the
        // step's request and the recreate happen before any answer lands.
        synchronized (server.state()) {
            step.run();
            main.recreate();
        }
        // Noted after the monitor is released, so only answers served from here on count.
        long turned = System.currentTimeMillis();
        // Waits until the server has answered since the release and has then been quiet for 300
        // ms.
        idleUntil(() -> server.lastServed() > turned && System.currentTimeMillis() - server.lastServed() > 300);
    }

    @Test
    public void theRankingsAnswerLandingAfterTheScreenTurnedCrashesNothing() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        // The test passes if nothing throws once the held answers reach the recreated activity.
        turnWhileLoading(main, () -> {
            main.findViewById(R.id.leaderboard).performClick();
            // A short idle inside the lock lets the click's request go out while answers are still
            // held.
            idleFor(100);
        });
    }
}
