/*
 * Tests the Rewards fragment, the first child of the tabbed dashboard opened through
 * DashboardFragmentTest. The Play services client builder and fused location are replaced by
 * DevicePlayServices shadows. The tests check the category count and the alert for an empty
 * search, and they request location permission through the location button. They cover both
 * refusal paths, one of which shows an explanation first. With the permission granted, the
 * connected client is replaced and the old one disconnected. The What's On link leaves the
 * dashboard.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import activity.userprofile.MainActivity;
import testsupport.DevicePlayServices;
import testsupport.ServerTest;

/** The Rewards tab of the tabbed dashboard (an organisation setting): it opens, checks its search and asks for the location. */
@Config(shadows = {DevicePlayServices.PlayServicesClientBuilder.class, DevicePlayServices.FusedLocation.class})
public class RewardsFragmentTest extends ServerTest {

    static RewardsFragment rewardsTab(MainActivity main) {
        // The dashboard fragment is whatever shown returns; its child tabs appear only after it is
        // created, so the test waits for them before taking the first.
        Fragment dashboard = shown(main);
        idleUntil(() -> !dashboard.getChildFragmentManager().getFragments().isEmpty());
        return (RewardsFragment) dashboard.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void rewardsTabSearchCheckAndLocationRequest() {
        MainActivity main = DashboardFragmentTest.openTabbedDashboard(true);
        RewardsFragment rewards = rewardsTab(main);
        ListView categories = rewards.getView().findViewById(R.id.rewardz_listview);
        idleUntil(() -> categories.getAdapter() != null);
        assertEquals(2, categories.getAdapter().getCount());
        rewards.getView().findViewById(R.id.go).performClick();
        // Searching with empty text shows this alert.
        assertEquals("Please input some text", dialogMessage());
        // The location button asks for the permission through the fragment; a refusal points to the app settings.
        rewards.getView().findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Permission results are delivered to the activity, which must pass them on to the
        // fragment that asked. A denial there leads to the app-settings message.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The location permission is off. Allow it in the app settings.", dialogMessage());
    }

    @Test
    public void grantedLocationReplacesTheConnectedClientAfterDisconnectingIt() {
        // Granted before the dashboard opens, so the location button takes the granted path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = DashboardFragmentTest.openTabbedDashboard(true);
        RewardsFragment rewards = rewardsTab(main);
        // The connected client is kept so that, after the tap, the test can check that the field
        // points to a new client and that the old one was disconnected.
        GoogleApiClient before = rewards.apiClient;
        assertTrue(before.isConnected());
        rewards.getView().findViewById(R.id.fab).performClick();
        idleUntil(() -> rewards.apiClient != before);
        assertFalse(before.isConnected());
    }

    @Test
    public void whatsOnTabOpensWithNoViewFocused() {
        MainActivity main = DashboardFragmentTest.openTabbedDashboard(true);
        RewardsFragment rewards = rewardsTab(main);
        // Clears focus so that no view is focused before the tap.
        main.getWindow().getDecorView().clearFocus();
        rewards.getView().findViewById(R.id.whats_on_textview).performClick();
        // Passes once the shown fragment is no longer the dashboard that holds this tab.
        idleUntil(() -> shown(main) != rewards.getParentFragment());
    }

    @Test
    public void cancelOnTheLocationExplanationIsARefusalToo() {
        MainActivity main = DashboardFragmentTest.openTabbedDashboard(true);
        // With the rationale flag set, a denial shows an explanation dialog first. Cancelling that
        // dialog leads to the same app-settings message as a plain refusal.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        rewardsTab(main).getView().findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.app_nearby_location_rewards), dialogMessage());
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitDialog("The location permission is off. Allow it in the app settings.");
    }
}
