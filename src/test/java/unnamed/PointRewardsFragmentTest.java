/*
 * Logs in, opens the Rewards tab from the drawer and checks its two category pages against the
 * test server's data. The first child page lists point categories and the second lists discount
 * categories, which only exists once the view pager has moved to it. Tapping a row must start
 * EligibleRewardzActivity: a point row passes its category JSON as a string extra, while a
 * discount row passes only the category name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import activity.rewardz.EligibleRewardzActivity;
import activity.userprofile.MainActivity;
import testsupport.ServerTest;

/** Job 1: the point and the discount reward categories of the Rewards screen (drawer row Rewards). */
public class PointRewardsFragmentTest extends ServerTest {

    /**
     * Builds the row view straight from the adapter with no recycled view, so it works even when
     * the ListView has never been laid out, and reads the category name from it.
     */
    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_category_name)).getText().toString();
    }

    @Test
    public void browsePointAndDiscountCategories() throws JSONException {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        Fragment host = openTab(main, R.id.rewards1, RewardsFragment3.class);
        ListView point = host.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_rewards);
        // The adapter is only set once the categories have loaded from the server.
        idleUntil(() -> point.getAdapter() != null);
        assertEquals(2, point.getAdapter().getCount());
        assertEquals("Vouchers", row(point, 0));
        assertEquals("Top-ups", row(point, 1));
        // Clicks position 0 with a null view and id 0, which is enough to fire the list's
        // item-click listener.
        point.performItemClick(null, 0, 0);
        Intent vouchers = nextStarted(main);
        assertEquals(EligibleRewardzActivity.class.getName(), vouchers.getComponent().getClassName());
        assertEquals("point", vouchers.getStringExtra("type"));
        assertEquals("vouchers", vouchers.getStringExtra("category_type"));
        // The selected category travels as a JSON string, so it is parsed here to check that its
        // first sub-category is Shopping.
        assertEquals("Shopping", new JSONObject(vouchers.getStringExtra("jsonobject_for_selected_item")).getJSONArray("sub_categories").getJSONObject(0).getString("name"));

        ((ViewPager) host.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager creates the second page's fragment only after the page change, so the test
        // waits until two child fragments exist.
        idleUntil(() -> host.getChildFragmentManager().getFragments().size() == 2);
        ListView discount = host.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_rewards);
        idleUntil(() -> discount.getAdapter() != null);
        assertEquals("Food & Drink", row(discount, 0));
        assertEquals("Wellness", row(discount, 1));
        // Position 1 is Wellness, so the started intent must name that category.
        discount.performItemClick(null, 1, 1);
        Intent wellness = nextStarted(main);
        assertEquals("discount", wellness.getStringExtra("type"));
        assertEquals("Wellness", wellness.getStringExtra("category"));
    }
}
