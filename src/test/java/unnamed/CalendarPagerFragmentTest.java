/*
 * Checks the calendar hub's three tabs and its month calendar against rows the test adds to the
 * server's tables. The rows are events, announcements and a user whose birthday and join date fall
 * in the month two months back. Lists are read as the user reads them, headers as "# text" and
 * rows by title, and compared with headers built by week(). The month test also checks which day
 * numbers carry a DotSpan. Both tests call addRows first; the shared server lasts for the whole
 * class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.rewardz.knrewards.R;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class CalendarPagerFragmentTest extends ServerTest {
    /** The first month of the strip (two months back): only the rows this test adds start in it. */
    static final LocalDate MONTH = LocalDate.now().minusMonths(2).withDayOfMonth(1);
    /**
     * Day 3 and day 20 of that month. With MONTH on the 1st of some month, EARLY is the 3rd and
     * LATE is the 20th.
     */
    static final LocalDate EARLY = MONTH.plusDays(2), LATE = MONTH.plusDays(19);

    public static MainActivity openCalendar() {
        // Once the dashboard has loaded: its answer says whether greetings get a tab.
        MainActivity main = DashboardFragment2Test.openDashboard();
        openTab(main, R.id.calander, CalendarPagerFragment.class);
        return main;
    }

    static void addRows() {
        // The added user shows that the rows are already there. Since the server lives for the
        // whole class, a second call would otherwise add duplicates.
        if (server.state().user("zoe@acme.test") != null) return;
        // The first row starts the day before the month and runs into it: it belongs to the month it starts in.
        for (LocalDate day : new LocalDate[]{MONTH.minusDays(1), EARLY, LATE}) {
            JsonObject e = new JsonObject();
            // Ids are 100 plus the day number; for example, day 3 gives id 103.
            e.addProperty("id", 100 + day.getDayOfMonth());
            e.addProperty("name", "Event " + day.getDayOfMonth());
            e.addProperty("start", day + "T10:00:00");
            // The first row starts on the last day of the previous month and ends on EARLY. The
            // others end on their own day.
            e.addProperty("end", (day.isBefore(MONTH) ? EARLY : day) + "T11:00:00");
            // The early one has no capacity (the server sends null): it is listed with the others.
            if (!day.equals(EARLY)) e.addProperty("capacity", 10);
            server.state().t("events").add(e);
            // Each announcement copies its event, including its id and times, under a "News" name.
            JsonObject a = e.deepCopy();
            a.addProperty("name", "News " + day.getDayOfMonth());
            server.state().t("announcements").add(a);
        }
        JsonObject u = new JsonObject();
        u.addProperty("pk", 90);
        u.addProperty("email", "zoe@acme.test");
        u.addProperty("first_name", "Zoe");
        u.addProperty("last_name", "Lim");
        // The birthday falls on EARLY and the join anniversary on LATE, years apart, so the
        // greetings tab lists this user in both weeks.
        u.addProperty("date_of_birth", EARLY.minusYears(30) + "T00:00:00");
        u.addProperty("joined", LATE.minusYears(3) + "T00:00:00");
        server.state().t("users").add(u);
    }

    /** "dd MMM-dd MMM", the days of the day's Monday-Sunday week inside its month. */
    static String week(LocalDate day) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH);
        // The Monday and Sunday are clipped to the month's edges. For example, if the 1st is a
        // Thursday, the week of the 3rd gives "01 Mmm-04 Mmm", since its Sunday is the 4th.
        LocalDate from = day.with(DayOfWeek.MONDAY), to = day.with(DayOfWeek.SUNDAY);
        if (from.getMonth() != day.getMonth()) from = day.withDayOfMonth(1);
        if (to.getMonth() != day.getMonth()) to = day.withDayOfMonth(day.lengthOfMonth());
        return f.format(from) + "-" + f.format(to);
    }

    /** The list as the user reads it: headers as "# text", rows by their title. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // A list that isn't visible yields an empty result. Each row is inflated fresh from the
        // adapter, without laying out the ListView.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.header);
            // A row with a header view counts as a header. Any other row must have the title view,
            // or this throws.
            out.add(header != null ? "# " + header.getText() : ((TextView) row.findViewById(R.id.tv_row_title)).getText().toString());
        }
        return out;
    }

    /** Taps the first month of the page's strip and waits for its list. */
    static List<String> firstMonth(Fragment page) {
        RecyclerView months = page.getView().findViewById(R.id.rv_months);
        ListView list = page.getView().findViewById(R.id.list);
        // Clearing the adapter lets the wait below tell when the tapped month's list has arrived.
        ListView.class.cast(list).setAdapter(null);
        // The strip must already be laid out for position 0 to have a holder.
        months.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> list.getAdapter() != null);
        return rows(list);
    }

    @Test
    public void hubTabsListTheMonthPickedInTheStripByWeek() {
        addRows();
        MainActivity main = openCalendar();
        Fragment hub = shown(main);
        TabLayout tabs = hub.getView().findViewById(R.id.tab_layout);
        assertEquals("Event", tabs.getTabAt(0).getText());
        assertEquals("Greetings", tabs.getTabAt(1).getText());
        assertEquals("Announcements", tabs.getTabAt(2).getText());

        Fragment events = child(hub, EventsFragment.class);
        // Newest week first: LATE's week and its event, then EARLY's week and its event, then a
        // header with empty text. The row that starts on the previous month's last day is not
        // listed, and EARLY's event is listed despite having no capacity.
        assertEquals(List.of("# " + week(LATE), "Event " + LATE.getDayOfMonth(), "# " + week(EARLY), "Event " + EARLY.getDayOfMonth(), "# "),
                firstMonth(events));
        String month = MONTH.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH) + " " + MONTH.getYear();
        assertEquals(month, ((TextView) events.getView().findViewById(R.id.tv_current_month)).getText());

        // Week view: this week, one header from Monday to Sunday.
        JsonObject today = new JsonObject();
        // An event for today, added after the month lists loaded, so the week view's new request
        // includes it.
        today.addProperty("id", 200);
        today.addProperty("name", "Stand-up");
        today.addProperty("start", LocalDate.now() + "T09:00:00");
        today.addProperty("end", LocalDate.now() + "T09:15:00");
        server.state().t("events").add(today);
        ListView list = events.getView().findViewById(R.id.list);
        // Cleared so the wait can see the week list arrive.
        list.setAdapter(null);
        events.getView().findViewById(R.id.tv_week).performClick();
        idleUntil(() -> list.getAdapter() != null);
        List<String> weekRows = rows(list);
        // The week header has the form "Mon dd Mmm - Sun dd Mmm", not week()'s month-clipped form.
        assertTrue(weekRows.toString(), weekRows.get(0).matches("# Mon \\d\\d \\w{3} - Sun \\d\\d \\w{3}") && weekRows.contains("Stand-up"));

        tabs.getTabAt(1).select();
        // With an always-true condition, idleUntil just runs the looper once so the tab switch can
        // settle.
        idleUntil(() -> true);
        Fragment greetings = child(hub, GreetingsFragment.class);
        // The same user appears under both weeks: the join anniversary under LATE's week and the
        // birthday under EARLY's.
        assertEquals(List.of("# " + week(LATE), "Zoe Lim", "# " + week(EARLY), "Zoe Lim", "# "), firstMonth(greetings));
        greetings.getView().findViewById(R.id.tv_week).performClick();
        idleUntil(() -> true);
        // The month header of the week view names the month, as on the other tabs.
        assertEquals(LocalDate.now().with(DayOfWeek.MONDAY).getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH)
                + " " + LocalDate.now().with(DayOfWeek.MONDAY).getYear(), ((TextView) greetings.getView().findViewById(R.id.tv_current_month)).getText());

        tabs.getTabAt(2).select();
        idleUntil(() -> true);
        Fragment news = child(hub, AnnouncementsFragment.class);
        assertEquals(List.of("# " + week(LATE), "News " + LATE.getDayOfMonth(), "# " + week(EARLY), "News " + EARLY.getDayOfMonth(), "# "),
                firstMonth(news));
        news.getView().findViewById(R.id.tv_week).performClick();
        idleUntil(() -> true);
        // The announcements week view shows the same month header as the greetings week view.
        assertEquals(((TextView) greetings.getView().findViewById(R.id.tv_current_month)).getText(),
                ((TextView) news.getView().findViewById(R.id.tv_current_month)).getText());
    }

    /** Days with a dot on the month calendar, by their number. */
    static TreeSet<String> dots(View v, TreeSet<String> out) {
        // Day cells are CheckedTextViews whose text is Spanned once decorated, and a DotSpan marks
        // a day that has items. isShown skips cells in pages that are not displayed.
        if (v instanceof CheckedTextView && v.isShown() && ((CheckedTextView) v).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((CheckedTextView) v).getText();
            if (text.getSpans(0, text.length(), DotSpan.class).length > 0) out.add(text.toString());
        }
        // Recurses through every child, adding to the same set.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dots(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void monthCalendarDotsTheDaysWithItemsAndMovesBetweenMonths() {
        addRows();
        MainActivity main = openCalendar();
        main.findViewById(R.id.ll_calendar).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("calendar_month") != null);
        CalendarMonthFragment month = (CalendarMonthFragment) main.getSupportFragmentManager().findFragmentByTag("calendar_month");
        MaterialCalendarView calendar = month.getView().findViewById(R.id.calendar_view);
        ListView list = month.getView().findViewById(R.id.list);
        // Waits until the list either gets an adapter or is hidden.
        idleUntil(() -> list.getAdapter() != null || list.getVisibility() != View.VISIBLE);

        // A blank theme colour keeps the layout's colours; the dots still show.
        AppSettings.getInstance(main).setBackgroundColor("");
        // Two goToPrevious steps reach MONTH, two months back. The adapter is cleared before each
        // step, so only the second wait watches for the new list.
        list.setAdapter(null);
        calendar.goToPrevious();
        idleUntil(() -> true);
        list.setAdapter(null);
        calendar.goToPrevious();
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("# " + week(LATE), "Event " + LATE.getDayOfMonth(), "# " + week(EARLY), "Event " + EARLY.getDayOfMonth(), "# "), rows(list));
        // dots is computed twice, once for the failure message and once for the check. It must
        // include the day numbers of both EARLY and LATE.
        assertTrue(dots(calendar, new TreeSet<>()).toString(),
                dots(calendar, new TreeSet<>()).containsAll(List.of(String.valueOf(EARLY.getDayOfMonth()), String.valueOf(LATE.getDayOfMonth()))));

        // The calendar icon again closes the month calendar.
        month.getView().findViewById(R.id.ll_calendar).performClick();
        // Closing removes the fragment tagged calendar_month.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("calendar_month") == null);
    }
}
