package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

/** The Rewards tab of the tabbed dashboard (an organisation setting): it opens, checks its search and asks for the location. */
public class RewardsFragmentTest extends ServerTest {

    @Test
    public void rewardsTabSearchCheckAndLocationRequest() {
        MainActivity main = DashboardFragmentTest.openTabbedDashboard(true);
        Fragment dashboard = shown(main);
        idleUntil(() -> !dashboard.getChildFragmentManager().getFragments().isEmpty());
        RewardsFragment rewards = (RewardsFragment) dashboard.getChildFragmentManager().getFragments().get(0);
        ListView categories = rewards.getView().findViewById(R.id.rewardz_listview);
        idleUntil(() -> categories.getAdapter() != null);
        assertEquals(2, categories.getAdapter().getCount());
        rewards.getView().findViewById(R.id.go).performClick();
        assertEquals("Please input some text", dialogMessage());
        // The location button asks for the permission through the fragment; a refusal points to the app settings.
        rewards.getView().findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The location permission is off. Allow it in the app settings.", dialogMessage());
    }
}
