package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import activity.rewardz.EligibleRewardzActivity;
import activity.rewardz.NearByRewards;
import activity.userprofile.MainActivity;
import testsupport.DevicePlayServices;
import testsupport.ServerTest;

/**
 * The discount tab of the Rewards screen: text search (job 2) and nearby rewards (job 4). Robolectric has no
 * Google Play services, so the two play-services calls the fragment makes are served as the device's Play
 * services would serve them: a client that connects, a location-settings check that passes, and the fused
 * last location taken from the device's LocationManager (Robolectric's location): see DevicePlayServices.
 */
@Config(shadows = {DevicePlayServices.PlayServicesClientBuilder.class, DevicePlayServices.FusedLocation.class})
public class DiscountRewardsFragmentTest extends ServerTest {

    /** The main screen as login opens it, then the drawer's Rewards row and its discount tab. */
    static DiscountRewardsFragment discountTab(MainActivity main) {
        Fragment host = openTab(main, R.id.rewards1, RewardsFragment3.class);
        ((ViewPager) host.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        idleUntil(() -> host.getChildFragmentManager().getFragments().size() == 2);
        return (DiscountRewardsFragment) host.getChildFragmentManager().getFragments().get(1);
    }

    @Test
    public void searchByText() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        DiscountRewardsFragment tab = discountTab(main);
        tab.getView().findViewById(R.id.go).performClick();
        assertEquals("Please input some text", dialogMessage());
        ((EditText) tab.getView().findViewById(R.id.search_query)).setText(" pizza ");
        tab.getView().findViewById(R.id.go).performClick();
        Intent search = nextStarted(main);
        assertEquals("pizza", search.getStringExtra("query"));
        EligibleRewardzActivity results = launch(EligibleRewardzActivity.class, search);
        RecyclerView list = results.findViewById(R.id.rewardz_recyclerview);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("Search result", ((TextView) results.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("You have 1 rewards to redeem", ((TextView) results.findViewById(R.id.points_to_be_earned)).getText().toString());
        assertEquals(View.GONE, results.findViewById(R.id.filter).getVisibility());
        // A new text and Go: the server is asked again (Bean Coffee's rewards).
        ((EditText) results.findViewById(R.id.search_query)).setText("coffee");
        results.findViewById(R.id.go).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void nearbyRewardsFromTheDeviceLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.28401234);
        here.setLongitude(103.8515);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(here);
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        DiscountRewardsFragment tab = discountTab(main);
        GoogleApiClient before = tab.googleApiClient;
        tab.getView().findViewById(R.id.fab).performClick();
        Intent nearby = nextStarted(main);
        assertFalse(before.isConnected());
        assertEquals(1.284012, nearby.getDoubleExtra("latitude", 0), 0);
        NearByRewards screen = launch(NearByRewards.class, nearby);
        RecyclerView list = screen.findViewById(R.id.rv_checkin_list);
        idleUntil(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Nearest first: Bean Coffee at Raffles Place.
        assertEquals("Coffee for two", ((TextView) list.getChildAt(0).findViewById(R.id.tv_reward_name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("2", detail.getStringExtra("pk"));
        assertEquals(103.8515, detail.getDoubleExtra("longitude", 0), 0);
        // Started without a latitude, it says so and asks nothing.
        NearByRewards noFix = launch(NearByRewards.class, new Intent(main, NearByRewards.class).putExtra("longitude", 103.8515));
        assertEquals("Unable to get your location", dialogMessage());
        assertFalse(noFix.isFinishing());
    }
}
