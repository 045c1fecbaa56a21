/*
 * Robolectric tests that drive the facility check-in screens against the ServerTest backend and
 * then read the server's state to check the outcome. They cover a category's list and its name
 * filter, the nearby list and its empty-result error, and the detail screen with its website link,
 * address picker and check-in. The permission request and the server's refusals are covered too.
 * The static helpers lay out and read list rows, build the nearby-mode intent, set the device
 * position, and count Anna's recorded check-ins at a location.
 */
package activity.facilitychecking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import activity.event.MultipleAddressActivity;
import activity.userprofile.MainActivity;
import testsupport.DevicePlayServices;
import testsupport.ServerTest;
import unnamed.FacilityFragment;

/**
 * The DevicePlayServices shadows stand in for the Play services client builder and the fused
 * location provider, so the check-in path runs without real Play services.
 */
@Config(shadows = {DevicePlayServices.PlayServicesClientBuilder.class, DevicePlayServices.FusedLocation.class})
public class CheckInListTest extends ServerTest {

    /** "name / address" of each row the list shows (laid out as on a phone screen). */
    static List<String> rows(RecyclerView list) {
        // RecyclerView only creates child views when it is measured and laid out, so without these
        // two calls getChildCount stays 0. The 1080x1920 size also means only the rows that fit on
        // that screen get counted.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        // Each row is read from its name and address TextViews and joined with " / ". The list's
        // toString then gives the bracketed, comma-separated form the tests compare against.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_facility_name)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_facility_address)).getText());
        return out;
    }

    // Builds the intent for nearby mode: the "near_by_facility" flag plus the position as double
    // "latitude" and "longitude" extras.
    static Intent nearby(double lat, double lng) {
        return new Intent(RuntimeEnvironment.getApplication(), CheckInList.class)
                .putExtra("near_by_facility", true).putExtra("latitude", lat).putExtra("longitude", lng);
    }

    @Test
    public void aCategoryListsItsFacilitiesFilteredByName() {
        // logIn returns the intent that opens the main screen for the logged-in user.
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        ListView categories = openTab(main, R.id.facilityCheck, FacilityFragment.class).getView().findViewById(R.id.lv_categories);
        // The categories come from the server asynchronously, so the click must wait until the
        // adapter is set.
        idleUntil(() -> categories.getAdapter() != null);
        // Row 0 is the category whose title the next screen shows as "Gyms".
        categories.performItemClick(null, 0, 0);
        CheckInList gyms = launch(CheckInList.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = gyms.findViewById(R.id.rv_checkin_list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("Gyms", ((TextView) gyms.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("[FitZone / 3 Orchard Rd]", rows(list).toString());
        SearchView search = gyms.findViewById(R.id.search_view);
        // Gyms lists only FitZone, so "BITES" matches nothing. "zone" then matches "FitZone",
        // which shows the filter ignores case and matches inside the name.
        search.setQuery("BITES", false);
        assertEquals(0, rows(list).size());
        search.setQuery("zone", false);
        assertEquals("[FitZone / 3 Orchard Rd]", rows(list).toString());
        // the divider is added once, not once a keystroke
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void facilitiesNearAPositionAreThoseInReachNearestFirst() {
        logIn("anna@acme.test", "Anna#2024");
        // at Healthy Bites HQ: the Orchard gym is 150 m away, the Tampines one 12.6 km
        CheckInList near = launch(CheckInList.class, nearby(1.3041, 103.8321));
        RecyclerView list = near.findViewById(R.id.rv_checkin_list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(text(R.string.nearby), ((TextView) near.findViewById(R.id.tv_title)).getText().toString());
        // Healthy Bites comes first, then the Orchard gym at 150 m, then the Tampines gym at 12.6
        // km. FitZone appears once for each of its two addresses.
        assertEquals("[Healthy Bites / 1 Orchard Rd, L1, FitZone / 3 Orchard Rd, FitZone / 9 Tampines Ave]", rows(list).toString());

        // This position is far from every facility, so no list appears and tv_error shows the
        // nearby error text instead.
        CheckInList far = launch(CheckInList.class, nearby(1.45, 104.2));
        idleUntil(() -> far.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.facility_nearby_error_message), ((TextView) far.findViewById(R.id.tv_error)).getText().toString());
    }

    @Test
    public void aFacilitysDetailsOpenItsSiteAndCheckInAtThePickedAddress() {
        logIn("anna@acme.test", "Anna#2024");
        // The position is at FitZone Tampines, which makes FitZone the first row.
        CheckInList near = launch(CheckInList.class, nearby(1.3530, 103.9450));
        RecyclerView list = near.findViewById(R.id.rv_checkin_list);
        idleUntil(() -> list.getAdapter() != null);
        // Called only for its layout, so that getChildAt(0) exists to be clicked.
        rows(list);
        list.getChildAt(0).performClick();
        FacilityCheckinDetailView detail = launch(FacilityCheckinDetailView.class, shadowOf(near).getNextStartedActivity());
        TextView title = detail.findViewById(R.id.title);
        idleUntil(() -> "FitZone".equals(title.getText().toString()));
        assertEquals("Gym with classes.", ((TextView) detail.findViewById(R.id.description_textview)).getText().toString().trim());
        TextView site = detail.findViewById(R.id.website);
        // The shown link text contains a line break, but the click below opens the URL without
        // one.
        assertTrue(site.getText().toString().contains("\n"));
        site.performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://fitzone.example/clubs/orchard-and-tampines", browser.getDataString());

        // the user picks the second address, then checks in there
        TextView address = detail.findViewById(R.id.address);
        assertEquals("3 Orchard Rd", address.getText().toString());
        address.performClick();
        Intent toPicker = shadowOf(detail).getNextStartedActivity();
        MultipleAddressActivity picker = launch(MultipleAddressActivity.class, toPicker);
        ListView addresses = picker.findViewById(R.id.listformultiple_address);
        // Position 1 is the second address in the picker's list.
        addresses.performItemClick(null, 1, 1);
        // Robolectric does not pass results between activities by itself, so the picker's result
        // intent is handed to the detail screen here.
        shadowOf(detail).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("9 Tampines Ave", address.getText().toString());
        // the picker left with the system Back returns nothing, and the pick stays
        address.performClick();
        Intent again = shadowOf(detail).getNextStartedActivity();
        MultipleAddressActivity left = launch(MultipleAddressActivity.class, again);
        left.onBackPressed();
        // The picker's result is delivered as RESULT_CANCELED, and the address shown must not
        // change.
        shadowOf(detail).receiveResult(again, Activity.RESULT_CANCELED, shadowOf(left).getResultIntent());
        assertEquals("9 Tampines Ave", address.getText().toString());

        // Check in asks for the location permission first; the position is the device's, at FitZone Tampines.
        at(1.3530, 103.9450);
        // The points are read before the check-in so the +5 award can be checked afterwards.
        int points = server.state().points("anna@acme.test");
        // A reference to the current client is kept so the test can show it gets disconnected once
        // the check-in replaces it.
        GoogleApiClient first = detail.googleApiClient;
        detail.findViewById(R.id.checkin).performClick();
        // The first effect of the click is a request for ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This imitates the system callback with request code 2. A grant result of 0 is
        // PackageManager.PERMISSION_GRANTED.
        detail.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        awaitDialog(text(R.string.checked_in));
        // The check-in is recorded at location 102, the picked second address, and none at 101.
        assertEquals(0, checkIns(101));
        assertEquals(1, checkIns(102));
        assertEquals(points + 5, server.state().points("anna@acme.test"));
        // the client the check-in replaced is let go
        assertFalse(first.isConnected());
    }

    @Test
    public void theServersRefusalReachesTheScreen() {
        logIn("anna@acme.test", "Anna#2024");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Blanks the website of facility pk 2 in the server state. The test's last line puts the
        // site back.
        for (JsonObject f : server.state().t("facilities")) if (f.get("pk").getAsInt() == 2) f.addProperty("website", "");
        CheckInList near = launch(CheckInList.class, nearby(1.3041, 103.8321));
        RecyclerView list = near.findViewById(R.id.rv_checkin_list);
        idleUntil(() -> list.getAdapter() != null);
        rows(list);
        list.getChildAt(0).performClick();
        FacilityCheckinDetailView detail = launch(FacilityCheckinDetailView.class, shadowOf(near).getNextStartedActivity());
        idleUntil(() -> "Healthy Bites".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()));
        // with no site, the link's not-available text opens nothing (no app handles it)
        TextView site = detail.findViewById(R.id.website);
        assertEquals(text(R.string.not_available), site.getText().toString());
        // From here on, Robolectric throws ActivityNotFoundException for any start that no
        // activity resolves, so the click below must not let such a start escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        site.performClick();
        // with no known position, check-in says so and sends nothing
        detail.findViewById(R.id.checkin).performClick();
        idleUntil(() -> shownAlert() != null);
        assertEquals(text(R.string.location_not_found), dialogMessage());
        // the device is at FitZone Tampines, 12.6 km away
        at(1.3530, 103.9450);
        detail.findViewById(R.id.checkin).performClick();
        // Only the prefix is matched, because the rest of the message carries a distance.
        idleUntil(() -> String.valueOf(dialogMessage()).startsWith("You are too far from Healthy Bites HQ to check in ("));
        at(1.3041, 103.8321);
        detail.findViewById(R.id.checkin).performClick();
        awaitDialog(text(R.string.checked_in));
        // A second check-in at the same place is refused with "Already checked in", so
        // checkIns(201) stays at 1.
        detail.findViewById(R.id.checkin).performClick();
        awaitDialog("Already checked in");
        assertEquals(1, checkIns(201));
        for (JsonObject f : server.state().t("facilities")) if (f.get("pk").getAsInt() == 2) f.addProperty("website", "http://bites.example");
    }

    /** Sets the device's (Robolectric's) location. */
    static void at(double lat, double lng) {
        // Builds a GPS fix stamped with the current time. simulateLocation feeds it to
        // Robolectric's shadow LocationManager.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** How many check-ins of Anna's the server has recorded at this location. */
    static int checkIns(int location) {
        // Counts the check-in rows whose location id matches and whose user is Anna's pk. Anna's
        // pk is looked up again for each row.
        int n = 0;
        for (JsonObject ck : server.state().t("checkins"))
            if (ck.get("location").getAsInt() == location && ck.get("user").getAsInt() == server.state().user("anna@acme.test").get("pk").getAsInt()) n++;
        return n;
    }
}
