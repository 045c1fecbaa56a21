/*
 * Tests the tabbed dashboard, which the organisation's settings turn on at login.
 * openTabbedDashboard sets tabbed_dashboard and can empty the reward categories, but only for the
 * login call. It restores both before it launches MainActivity with the intent that login
 * returned. The test checks the tab titles, the unread badge, the drawer, notification navigation,
 * and the tab order when there are no rewards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import java.util.ArrayList;
import java.util.List;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class DashboardFragmentTest extends ServerTest {

    /** The main screen as login opens it when the organisation's settings ask for the tabbed dashboard (rewards: any reward categories). */
    static MainActivity openTabbedDashboard(boolean rewards) {
        JsonObject settings = server.state().org.getAsJsonObject("settings");
        List<JsonObject> categories = server.state().t("reward_categories");
        // Keeps a copy of the seeded categories, since the live list is cleared in place below and
        // must be refilled from this copy.
        List<JsonObject> seeded = new ArrayList<>(categories);
        settings.addProperty("tabbed_dashboard", true);
        if (!rewards) categories.clear();
        Intent intent;
        try {
            intent = logIn("anna@acme.test", "Anna#2024");
        } finally {
            settings.addProperty("tabbed_dashboard", false);
            categories.clear();
            categories.addAll(seeded);
        }
        return launch(MainActivity.class, intent);
    }

    static String tabs(Fragment dashboard) {
        TabLayout tabs = dashboard.getView().findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        // Joins the titles with ", " and no leading separator; for example, tabs A and B give "A,
        // B".
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
        return titles.toString();
    }

    @Test
    public void tabbedDashboardShowsItsTabsAndTheUnreadBadge() {
        MainActivity main = openTabbedDashboard(true);
        Fragment dashboard = shown(main);
        assertTrue(dashboard instanceof DashboardFragment);
        assertEquals(main.getString(R.string.rewards) + ", " + main.getString(R.string.whats_happening), tabs(dashboard));
        int unread = 0;
        // A notification for user pk 1 counts as unread when it has no read field or its read
        // field is false.
        for (JsonObject n : server.state().t("notifications")) if (n.get("user").getAsInt() == 1 && !(n.has("read") && n.get("read").getAsBoolean())) unread++;
        TextView badge = dashboard.getView().findViewById(R.id.tv_badge_counter);
        // The badge text is read only after the badge turns visible.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(unread), badge.getText().toString());

        dashboard.getView().findViewById(R.id.menupanel).performClick();
        assertTrue(drawerOpens(MainActivity.drawerLayout));
        dashboard.getView().findViewById(R.id.linear_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof NotificationsFragment);
        // Back on the dashboard (its tabs already up; in this host the first answer can land before the pager's
        // first layout), the Rewards tab's own bell shows the count the dashboard got.
        main.onBackPressed();
        // The count is taken from the dashboard badge at the moment of return, and the Rewards
        // tab's bell must come to match it.
        String count = badge.getText().toString();
        idleUntil(() -> {
            // The first child fragment is taken as the Rewards tab; its view may not exist yet,
            // and a null view just means keep waiting.
            View rewards = dashboard.getChildFragmentManager().getFragments().get(0).getView();
            TextView bell = rewards == null ? null : rewards.findViewById(R.id.tv_badge_counter);
            return bell != null && bell.getVisibility() == View.VISIBLE && bell.getText().toString().equals(count);
        });

        // Without rewards: What's Happening, then the point summary.
        main = openTabbedDashboard(false);
        assertEquals(main.getString(R.string.whats_happening) + ", " + main.getString(R.string.point_summary),
                tabs(shown(main)));
    }
}
