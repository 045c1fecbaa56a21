/*
 * Tests the head-of-department view reached from the dashboard's card. Its tab titles come from
 * the org's "hod_api_urls" setting, tab 0 shows one coloured tile per department the user heads,
 * and tabs 1 to 4 each list one bar chart per department. Bars are counted by drawing a chart onto
 * a Canvas that only counts drawRoundRect calls, and the first chart tab's bar values are checked
 * against monthly sums made from the server's transactions. The last two tests change shared
 * server state, removing the user's headship or one tab URL, and restore it in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rewardz.knrewards.R;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class HodViewFragmentTest extends ServerTest {

    /** Counts the bars a chart draws. */
    static final class Bars extends Canvas {
        /**
         * Number of drawRoundRect calls received. Other drawing calls go to the plain Canvas and
         * are not counted.
         */
        int drawn;

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            // The count matches the bar count only while the chart draws each bar as one rounded
            // rectangle.
            drawn++;
        }
    }

    static int barsDrawn(BarChart chart) {
        Bars bars = new Bars();
        // Draws the chart straight into the counting canvas.
        chart.draw(bars);
        return bars.drawn;
    }

    /** The KPI list of the HOD view's tab page of this type, or null. */
    static RecyclerView kpiList(MainActivity main, Class<?> type) {
        // Searches the child fragments of the fragment currently shown, since the tab pages live
        // there.
        Fragment host = shown(main);
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.rv_kpi);
        return null;
    }

    /** Points the server's transactions gave a department's members in one month. */
    static int pointsIn(int departmentPk, LocalDate month) {
        int sum = 0;
        for (JsonObject tx : server.state().t("transactions")) {
            JsonObject u = server.state().userByPk(tx.get("user").getAsInt());
            LocalDate day = LocalDateTime.parse(tx.get("created").getAsString()).toLocalDate();
            // Only positive points count, so redemptions do not lower the sum. A member of several
            // departments adds to each. For example, a 30-point row this month for a member of
            // department 2 adds 30 to pointsIn(2, this month).
            if (u.getAsJsonArray("departments").contains(new JsonPrimitive(departmentPk)) && tx.get("points").getAsInt() > 0
                    && day.getYear() == month.getYear() && day.getMonth() == month.getMonth()) sum += tx.get("points").getAsInt();
        }
        return sum;
    }

    @Test
    public void hodViewShowsHerDepartmentsAndTheirKpiCharts() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        DepartmentDetailsFragmentTest.awaitDashboard(main);
        DepartmentDetailsFragmentTest.viewMoreOnAtsnCard(main);
        RecyclerView[] grid = new RecyclerView[1];
        // A one-element array holds the grid, because the lambda cannot assign a local variable.
        idleUntil(() -> (grid[0] = main.findViewById(R.id.rv_hod_dept_performance)) != null && grid[0].getChildCount() > 0);

        // Tab titles from the settings; tab 0 the departments she heads, in their colours.
        List<String> titles = new ArrayList<>(), shown = new ArrayList<>();
        // The expected titles follow the order of the org setting.
        for (JsonElement e : server.state().org.getAsJsonArray("hod_api_urls")) titles.add(e.getAsJsonObject().get("name").getAsString());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int k = 0; k < tabs.getTabCount(); k++) shown.add(tabs.getTabAt(k).getText().toString());
        assertEquals(titles, shown);
        List<JsonElement> heads = new ArrayList<>();
        server.state().user("anna@acme.test").getAsJsonArray("hod").forEach(heads::add);
        // One tile per headed department, in the order of the user's "hod" array.
        assertEquals(heads.size(), grid[0].getChildCount());
        for (int k = 0; k < heads.size(); k++) {
            JsonObject dept = null;
            // The department is found by pk, and the last match wins.
            for (JsonObject d : server.state().t("departments")) if (d.get("pk").equals(heads.get(k))) dept = d;
            View tile = grid[0].getChildAt(k);
            assertEquals(dept.get("name").getAsString(), ((TextView) tile.findViewById(R.id.tv_tile_name)).getText().toString());
            // The tile's background must be the department's color_code, parsed the same way.
            assertEquals(Color.parseColor(dept.get("color_code").getAsString()), ((ColorDrawable) tile.getBackground()).getColor());
        }

        // Tabs 1-4: one bar chart per department, a bar per month; the points tab against the server's points.
        Class<?>[] pages = {MonthlyKpiFragment.class, MonthlyKpiFragment2.class, HodKpiFragment.class, MonthlyKpiListFragment.class};
        for (int t = 1; t <= 4; t++) {
            tabs.getTabAt(t).select();
            final Class<?> type = pages[t - 1];
            // Waits until that tab's page has one chart row per headed department.
            idleUntil(() -> kpiList(main, type) != null && kpiList(main, type).getChildCount() == heads.size());
            RecyclerView kpi = kpiList(main, type);
            for (int k = 0; k < heads.size(); k++) {
                BarChart chart = kpi.getChildAt(k).findViewById(R.id.chart_kpi);
                // Six bars per chart, one for each of the last six months.
                assertEquals(6, barsDrawn(chart));
                // Values are compared only on tab 1. The later tabs are checked for their bar
                // count alone.
                if (t > 1) continue;
                IBarDataSet bars = chart.getBarData().getDataSets().get(0);
                for (int m = 0; m < 6; m++)
                    assertEquals(pointsIn(heads.get(k).getAsInt(), LocalDate.now().minusMonths(5 - m)), (int) bars.getEntryForIndex(m).getY());
            }
            // Bound again to a chart already laid out, the rounded bars still draw.
            kpi.getAdapter().bindViewHolder(kpi.findViewHolderForAdapterPosition(0), 0);
            assertEquals(6, barsDrawn(kpi.getChildAt(0).findViewById(R.id.chart_kpi)));
        }

        // Its menu button opens the drawer; a department tile opens that department's performance.
        main.findViewById(R.id.menu).performClick();
        assertTrue(drawerOpens(MainActivity.drawerLayout));
        // The drawer closes at once, with no animation to wait for, so the tile click below is not
        // covered by it.
        MainActivity.drawerLayout.closeDrawer(Gravity.START, false);
        tabs.getTabAt(0).select();
        // A condition that is always true just runs the pending work once.
        idleUntil(() -> true);
        // The second tile is expected to open Marketing, the second department in the user's "hod"
        // array.
        grid[0].getChildAt(1).performClick();
        idleUntil(() -> DepartmentDetailsFragmentTest.page(main, WeekPerformanceFragment.class) != null);
        assertEquals("Marketing", ((TextView) DepartmentDetailsFragmentTest.page(main, WeekPerformanceFragment.class)
                .findViewById(R.id.tv_department_name)).getText().toString());
    }

    @Test
    public void headshipEndedSinceTheDashboardLoadedShowsSomethingWentWrong() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        DepartmentDetailsFragmentTest.awaitDashboard(main);
        JsonObject anna = server.state().user("anna@acme.test");
        // The headship is removed only after the dashboard has loaded, so the card still offers
        // the view but the server's answer no longer fits.
        JsonElement heads = anna.remove("hod");
        try {
            DepartmentDetailsFragmentTest.viewMoreOnAtsnCard(main);
            awaitDialog(main.getString(R.string.something_went_wrong));
            // Failing this way, the grid is never given an adapter.
            assertEquals(null, ((RecyclerView) main.findViewById(R.id.rv_hod_dept_performance)).getAdapter());
        } finally {
            anna.add("hod", heads);
        }
    }

    @Test
    public void fewerThanFiveTabUrlsShowThoseTabs() {
        JsonArray urls = server.state().org.getAsJsonArray("hod_api_urls");
        // The last URL is taken out and kept for the finally block.
        JsonElement last = urls.remove(urls.size() - 1);
        try {
            MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
            DepartmentDetailsFragmentTest.awaitDashboard(main);
            DepartmentDetailsFragmentTest.viewMoreOnAtsnCard(main);
            idleUntil(() -> shown(main) instanceof HodViewFragment);
            // The tab count follows the number of URLs left.
            assertEquals(urls.size(), ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        } finally {
            urls.add(last);
        }
    }
}
