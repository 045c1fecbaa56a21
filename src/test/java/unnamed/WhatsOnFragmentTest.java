/*
 * Checks the dashboard's second tab, a list of steps, events, announcements and greetings
 * sections, against data first put on the server: an event moved two days ahead over midday and a
 * step count for today. Each section's row is built straight from the adapter with getView and its
 * texts are read. tap clicks a view, runs the main looper, and returns the activity the click
 * started, whose target class and extras are then checked.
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import activity.event.EventDetailActivity;
import activity.history.AnnouncementDetailActivity;
import activity.history.BirthdayWishActivity;
import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class WhatsOnFragmentTest extends ServerTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent tap(MainActivity main, View view) {
        view.performClick();
        // The click's work may be posted to the main looper, so it is run before the started
        // activity is read; getNextStartedActivity takes intents off Robolectric's queue one at a
        // time and gives null when none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sectionsShowTheServersDataAndOpenTheirDetails() {
        // The town hall runs over midday, and today's steps are on the server.
        JsonObject townHall = server.state().t("events").get(0);
        // Two days ahead at 12:30 keeps the event in the future; ending two hours later makes
        // 14:30.
        LocalDateTime start = LocalDate.now().plusDays(2).atTime(12, 30);
        // LocalDateTime.toString leaves out zero seconds, giving only hours and minutes, so ":00"
        // is appended for a full time.
        townHall.addProperty("start", start.toString() + ":00");
        townHall.addProperty("end", start.plusHours(2).toString() + ":00");
        // Steps are keyed by today's ISO date.
        server.state().user("anna@acme.test").getAsJsonObject("steps").addProperty(LocalDate.now().toString(), 1234);

        MainActivity main = DashboardFragmentTest.openTabbedDashboard(true);
        Fragment dashboard = shown(main);
        ((TabLayout) dashboard.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView list = dashboard.getView().findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null);
        // The adapter's items are the section names, in this order.
        assertEquals("steps events announcements greetings",
                list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1) + " " + list.getAdapter().getItem(2) + " " + list.getAdapter().getItem(3));

        assertEquals("1234", text(list.getAdapter().getView(0, null, list), R.id.tv_today_steps));

        // A null convertView makes the adapter build a fresh row.
        View events = list.getAdapter().getView(1, null, list);
        assertEquals("Town hall", text(events, R.id.header_subtitle));
        // English three-letter month and two-digit day, so the 5th of a month prints as 05.
        String day = start.format(DateTimeFormatter.ofPattern("MMM dd", Locale.ENGLISH));
        assertEquals(day + ", 12:30 - 14:30", text(events, R.id.tv_date_time));
        Intent detail = tap(main, events.findViewById(R.id.parentlayout_list_item));
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The event id comes as a string extra.
        assertEquals("1", detail.getStringExtra("id"));
        tap(main, events.findViewById(R.id.all_items));
        // The all_items view swaps the calendar pager into the main activity instead of starting a
        // new activity.
        assertTrue(shown(main) instanceof CalendarPagerFragment);

        View announcements = list.getAdapter().getView(2, null, list);
        assertEquals("New office opening", text(announcements, R.id.header_subtitle));
        detail = tap(main, announcements.findViewById(R.id.parentlayout_list_item));
        assertEquals(AnnouncementDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("selected_announcement_json").contains("New office opening"));

        View greetings = list.getAdapter().getView(3, null, list);
        assertEquals("1 Colleague Birthday Today", text(greetings, R.id.header_subtitle));
        ViewGroup photos = greetings.findViewById(R.id.user_image_layout);
        // The tap target is the first child of the first group in the photo row.
        detail = tap(main, ((ViewGroup) photos.getChildAt(0)).getChildAt(0));
        assertEquals(BirthdayWishActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("istoday", false));
    }
}
