/*
 * Drives the rewards flow end to end under Robolectric. The test logs in, opens the rewards tab,
 * taps the first category in the child fragment's list, and launches the vouchers screen from the
 * intent the main activity started. It then checks the title, the points line against the server's
 * balance and the reward rows. It round-trips the filter screen three times, each time feeding the
 * filter's result back through receiveResult on the same request intent. Waits poll the adapter,
 * by item count or by identity, instead of sleeping.
 */
package activity.rewardz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.junit.Test;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;
import unnamed.RewardsFragment3;

/** Job 3: a category's rewards with the points summary, filtered by sub-category. */
public class EligibleRewardzActivityTest extends ServerTest {

    /**
     * Returns the reward name in the row at the given child position. A RecyclerView creates its
     * children only during layout, so it is first forced to an exact 480x1600 frame. The position
     * counts laid-out children, so it only reaches rows that fit inside that frame.
     */
    static String name(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_reward_name)).getText().toString();
    }

    @Test
    public void categoryRewardsWithPointsSummaryFilteredBySubCategory() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        Fragment host = openTab(main, R.id.rewards1, RewardsFragment3.class);
        ListView categories = host.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_rewards);
        // The category list fills from the server, so clicking before its adapter is set would
        // find nothing at position 0.
        idleUntil(() -> categories.getAdapter() != null);
        categories.performItemClick(null, 0, 0);
        // The vouchers screen is launched from the intent that the category click started on the
        // main activity.
        EligibleRewardzActivity vouchers = launch(EligibleRewardzActivity.class, nextStarted(main));
        RecyclerView list = vouchers.findViewById(R.id.rewardz_recyclerview);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("VOUCHERS", ((TextView) vouchers.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("You have earned " + server.state().points("anna@acme.test") + " points to redeem",
                ((TextView) vouchers.findViewById(R.id.points_to_be_earned)).getText().toString());
        // Four rows is the unfiltered baseline that the filters below reduce and then restore.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Cash out", name(list, 3));
        // Filter: "All" and the category's sub-categories; Shopping leaves out the cash reward.
        vouchers.findViewById(R.id.filter).performClick();
        // The filter screen is started for a result, and this same intent is later given to
        // receiveResult so the answer matches this request.
        Intent pick = shadowOf(vouchers).getNextStartedActivity();
        RewardzFilterActivity filter = launch(RewardzFilterActivity.class, pick);
        ListView rows = filter.findViewById(R.id.filter_list);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is "All", so row 1 is the single sub-category.
        rows.performItemClick(null, 1, 1);
        shadowOf(vouchers).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("ShopMart $10 e-voucher", name(list, 0));
        // Backing out of the filter keeps the chosen sub-category.
        vouchers.findViewById(R.id.filter).performClick();
        pick = shadowOf(vouchers).getNextStartedActivity();
        filter = launch(RewardzFilterActivity.class, pick);
        filter.findViewById(R.id.back).performClick();
        // Kept to detect the refresh: backing out leaves the count at 3, so only a new adapter
        // object shows that the result was handled.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Forwards whatever code and intent the back button left, instead of forcing RESULT_OK.
        shadowOf(vouchers).receiveResult(pick, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        idleUntil(() -> list.getAdapter() != shown);
        assertEquals(3, list.getAdapter().getItemCount());
        // Opened again, the filter shows the chosen row; "All" brings every reward back.
        vouchers.findViewById(R.id.filter).performClick();
        pick = shadowOf(vouchers).getNextStartedActivity();
        // The previously chosen row comes back to the filter under filter_position; the 0 here is
        // only the default if the extra is absent.
        assertEquals(1, pick.getIntExtra("filter_position", 0));
        filter = launch(RewardzFilterActivity.class, pick);
        ((ListView) filter.findViewById(R.id.filter_list)).performItemClick(null, 0, 0);
        shadowOf(vouchers).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
    }
}
