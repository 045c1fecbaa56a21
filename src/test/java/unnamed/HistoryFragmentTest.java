/*
 * Tests the points-history screen against a test server whose in-memory tables the tests seed and
 * inspect. Transactions go straight into the server's "transactions" table, the user logs in, the
 * history tab opens, and its week and month child pages are read through their adapters. The rows
 * helper turns a list into "reason | value | points" strings so assertions compare plain text, and
 * backToAnEmptyPeriod steps back one period at a time until a page has nothing to show. Most steps
 * wait with idleUntil, because the pages fill only once the server's answers arrive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import activity.rewardz.RewardzDetailActivity;
import activity.userprofile.MainActivity;
import testsupport.ServerTest;

/**
 * Relies on the static server, launch, logIn, openTab, child, shown and idleUntil members
 * inherited from ServerTest, which none of these tests declares itself.
 */
public class HistoryFragmentTest extends ServerTest {

    /**
     * Appends one row to the shared server table, owned by the logged-in test user's pk, so the
     * screens list it on their next load. A null category marks a redemption: category_name
     * becomes "Redemption", and any other category gets "Sales". The time is written to the second
     * with no zone.
     */
    static void addTransaction(int pk, int points, String category, String reason, LocalDateTime at, JsonObject context, String barcode) {
        JsonObject tx = new JsonObject();
        tx.addProperty("pk", pk);
        tx.addProperty("user", server.state().user("anna@acme.test").get("pk").getAsInt());
        tx.addProperty("points", points);
        tx.addProperty("category", category);
        tx.addProperty("reason", reason);
        tx.addProperty("category_name", category == null ? "Redemption" : "Sales");
        tx.addProperty("created", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        tx.add("context", context);
        // Without a barcode the key is left out entirely, rather than being stored as JSON null.
        if (barcode != null) tx.addProperty("barcode", barcode);
        server.state().t("transactions").add(tx);
    }

    /** The rows of a history list as "reason | value | points". */
    static List<String> rows(RecyclerView list) {
        // Builds and binds a fresh view holder for each position instead of reading laid-out
        // children, so rows scrolled off screen are listed too.
        List<String> out = new ArrayList<>();
        // The visibility test sits in the loop condition, so a hidden list yields an empty result
        // even if its adapter still holds an earlier period's items.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            // View type 0 is used for every position, so each row is read through the same layout.
            RecyclerView.ViewHolder vh = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(vh, i);
            out.add(((TextView) vh.itemView.findViewById(R.id.tv_history_reason)).getText() + " | "
                    + ((TextView) vh.itemView.findViewById(R.id.tv_history_value)).getText() + " | "
                    + ((TextView) vh.itemView.findViewById(R.id.tv_history_points)).getText());
        }
        return out;
    }

    /** Taps the page's back arrow, each answer awaited, until a period with no transactions shows. */
    static void backToAnEmptyPeriod(Fragment page, RecyclerView list) {
        // The loop stops only once the list is hidden, which is how a page shows a period with no
        // transactions.
        while (list.getVisibility() == View.VISIBLE) {
            // The current adapter is kept so the wait below can tell when the click's answer has
            // replaced it.
            RecyclerView.Adapter<?> shown = list.getAdapter();
            page.getView().findViewById(R.id.ll_pre_week).performClick();
            // Waiting for a new adapter or a hidden list means each click's answer lands before
            // the next click. Without the wait, several clicks would be sent against the same
            // stale page.
            idleUntil(() -> list.getAdapter() != shown || list.getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void historyByWeekAndMonthWithTheVoucherOfARow() {
        // The context follows an e-voucher redemption, with the reward and its code, and the
        // barcode path passed below is what a tap on the row opens.
        JsonObject voucher = new JsonObject();
        voucher.addProperty("redemption_type", "evoucher");
        voucher.addProperty("reward_name", "Coffee voucher");
        voucher.addProperty("reward", 1);
        voucher.addProperty("redemption_code", "CODE42");
        // -100 points today with a null category, so the row counts as a redemption in the current
        // week.
        addTransaction(901, -100, null, "Coffee voucher", LocalDateTime.now(), voucher, "media/barcodes/CODE42.png");
        JsonObject bonus = new JsonObject();
        bonus.addProperty("value", "Deal closed");
        // +30 points exactly seven days back, which always falls in the previous Monday-based week
        // and never in the current one.
        addTransaction(902, 30, "sales", "Sales bonus", LocalDateTime.now().minusDays(7), bonus, null);

        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        Fragment history = openTab(main, R.id.history, HistoryFragment.class);
        TextView total = history.getView().findViewById(R.id.tv_total_points);
        // The "Pts" suffix appears only once the total has loaded, so it serves as the signal to
        // read the total.
        idleUntil(() -> total.getText().toString().endsWith("Pts"));
        // The shown total must equal the balance the server holds for the user, not a sum made on
        // the device.
        assertEquals(server.state().points("anna@acme.test") + " Pts", total.getText().toString());
        assertEquals("Total points as of " + new java.text.SimpleDateFormat("dd MMM", Locale.ENGLISH).format(new Date()),
                ((TextView) history.getView().findViewById(R.id.tv_text_total_points)).getText().toString());

        Fragment week = child(history, WeekViewFragment.class);
        RecyclerView weekList = week.getView().findViewById(R.id.rv_weekly);
        idleUntil(() -> weekList.getAdapter() != null);
        // Only the voucher row is in the current week; the bonus a week back is left out.
        assertEquals(List.of("Coffee voucher | Coffee voucher | -100 Pts"), rows(weekList));
        // The week total is the sum of the rows shown, here the single -100.
        assertEquals("-100 Pts", ((TextView) week.getView().findViewById(R.id.tv_week_points)).getText().toString());

        // A voucher row opens its barcode.
        RecyclerView.ViewHolder row = weekList.getAdapter().createViewHolder(weekList, 0);
        // Row 0 is bound by hand, because its view may not be laid out on the page.
        weekList.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        // The barcode opens as a fragment tagged "barcode" in the week page's own child manager,
        // not as a new activity.
        idleUntil(() -> week.getChildFragmentManager().findFragmentByTag("barcode") != null);

        // The previous week, then back to this one.
        week.getView().findViewById(R.id.ll_pre_week).performClick();
        // The check uses contains, so other rows in that earlier week do not fail it.
        idleUntil(() -> rows(weekList).contains("Sales bonus | Deal closed | 30 Pts"));
        // The label is the month of that week's Monday. If seven days back is a Wednesday the 2nd,
        // its Monday falls in the month before, and that earlier month is the one expected.
        assertEquals(LocalDate.now().minusDays(7).with(java.time.DayOfWeek.MONDAY).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)),
                ((TextView) week.getView().findViewById(R.id.tv_month)).getText().toString());
        week.getView().findViewById(R.id.ll_next_week).performClick();
        // Going forward must bring back exactly the single voucher row.
        idleUntil(() -> rows(weekList).equals(List.of("Coffee voucher | Coffee voucher | -100 Pts")));

        Fragment month = child(history, MonthlyHistoryFragment.class);
        RecyclerView monthList = month.getView().findViewById(R.id.rv_monthly);
        idleUntil(() -> monthList.getAdapter() != null);
        // Only the first month row is checked, because the month may hold older rows as well. The
        // whole list is the failure message.
        assertTrue(rows(monthList).toString(), rows(monthList).get(0).equals("Coffee voucher | Coffee voucher | -100 Pts"));
        // The month page's label uses "MMMM , yyyy", with a space before the comma, which is not
        // the week page's pattern.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM , yyyy", Locale.ENGLISH)),
                ((TextView) month.getView().findViewById(R.id.tv_month)).getText().toString());

        // Back to a week, then a month, with no transactions: the total of the one before is cleared.
        backToAnEmptyPeriod(week, weekList);
        assertEquals("", ((TextView) week.getView().findViewById(R.id.tv_week_points)).getText().toString());
        // The month page reuses the week page's ids for its back arrow and its total.
        backToAnEmptyPeriod(month, monthList);
        assertEquals("", ((TextView) month.getView().findViewById(R.id.tv_week_points)).getText().toString());

        // The menu button opens the drawer.
        history.getView().findViewById(R.id.menupanel).performClick();
        assertTrue(drawerOpens(main.findViewById(R.id.drawer_layout)));
    }

    @Test
    public void withCerraRewardsTheHistoryListsTheRedemptionsByTheRewardsName() {
        // The org flag is set before logging in, so the session sees it from the start.
        server.state().org.addProperty("cerra_rewards", true);
        // The login intent is kept and reused to launch the main screen after the redemption.
        Intent home = logIn("anna@acme.test", "Anna#2024");
        // As a reward row starts the detail screen: "Coffee for two" is redeemed at once.
        RewardzDetailActivity coffee = launch(RewardzDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RewardzDetailActivity.class).putExtra("pk", "2"));
        // Redeem is tapped only after the title shows, meaning the reward has loaded.
        idleUntil(() -> ((TextView) coffee.findViewById(R.id.tv_title)).getText().length() > 0);
        coffee.findViewById(R.id.redeem).performClick();
        // Waits for the screen the redemption starts, so the transaction exists before history
        // loads.
        nextStarted(coffee);

        MainActivity main = launch(MainActivity.class, home);
        Fragment history = openTab(main, R.id.history, HistoryFragment.class);
        RecyclerView weekList = child(history, WeekViewFragment.class).getView().findViewById(R.id.rv_weekly);
        idleUntil(() -> weekList.getAdapter() != null);
        // With the flag on, both reason and value show the reward's name and the cost of -60.
        assertEquals(List.of("Coffee for two | Coffee for two | -60 Pts"), rows(weekList));
        RecyclerView monthList = child(history, MonthlyHistoryFragment.class).getView().findViewById(R.id.rv_monthly);
        idleUntil(() -> monthList.getAdapter() != null);
        assertEquals(List.of("Coffee for two | Coffee for two | -60 Pts"), rows(monthList));

        // The flag is turned off and the redemption is removed, so later tests see the server as
        // it was. The row is matched by the reason "Reward Redemption", which is what the server
        // stores even though the list shows the reward's name.
        server.state().org.addProperty("cerra_rewards", false);
        server.state().t("transactions").removeIf(tx -> "Reward Redemption".equals(tx.get("reason").getAsString()));
    }

    @Test
    public void emptyCategoryOffersItsShortcutAndBackReturnsToTheSummary() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        // As a category row of the points summary opens it.
        main.onShareRequested("Wellness", "#FB8C00", "media/pc/wellness.png", "wellness");
        idleUntil(() -> shown(main) instanceof HistoryFragment);
        Fragment history = shown(main);
        // In this mode the header shows the category's name.
        assertEquals("Wellness", ((TextView) history.getView().findViewById(R.id.tv_activity_type)).getText().toString());
        Fragment week = child(history, WeekViewFragment.class);
        // The goto panel appears only when the category's week is empty.
        idleUntil(() -> week.getView().findViewById(R.id.relative_goto).getVisibility() == View.VISIBLE);
        assertEquals("No data in health activity", ((TextView) week.getView().findViewById(R.id.tv_default_text)).getText().toString());
        Button go = week.getView().findViewById(R.id.btn_goto);
        assertEquals("Connect", go.getText().toString());

        // Opened for a category, the menu button leaves history instead of opening the drawer as
        // in the first test.
        history.getView().findViewById(R.id.menupanel).performClick();
        idleUntil(() -> !(shown(main) instanceof HistoryFragment));

        // The category is opened again, so the shortcut is tried on a fresh week page.
        main.onShareRequested("Wellness", "#FB8C00", "media/pc/wellness.png", "wellness");
        idleUntil(() -> shown(main) instanceof HistoryFragment);
        Fragment again = child(shown(main), WeekViewFragment.class);
        idleUntil(() -> again.getView().findViewById(R.id.relative_goto).getVisibility() == View.VISIBLE);
        again.getView().findViewById(R.id.btn_goto).performClick();
        // A fixed pause first, then polling until the trackers screen is shown.
        idleFor(300);
        idleUntil(() -> shown(main) instanceof TrackersFragment);
    }
}
