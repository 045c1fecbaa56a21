/*
 * Exercises MainActivity end to end against the test server: drawer navigation, start-up actions
 * and push popups, the forced re-login flag, Back handling, and step syncing from Google Fit and
 * Samsung Health. Each test logs in through ServerTest, opens the main screen with the returned
 * intent, and then reads either the views or server.state(). StandInStepStore and
 * StandInHealthStore are static and shared, so the @Before method empties both before every test.
 * stepsOn and logInWithGoogleFit are shared helpers; the step tests poll with idleUntil because
 * posts reach the server asynchronously.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.fitness.StandInStepStore;
import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.StandInHealthStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashSet;

import activity.rewardz.RewardzDetailActivity;
import testsupport.ServerTest;
import unnamed.AppSettings;
import unnamed.CalendarPagerFragment;
import unnamed.Constants;
import unnamed.DashboardFragment2;
import unnamed.FacilityFragment;
import unnamed.HistoryFragment;
import unnamed.LeaderboardContainerFragment;
import unnamed.NotificationsFragment;
import unnamed.PointsFragment;
import unnamed.ReceiptUploadStatusFragment;
import unnamed.ReferralTabsFragment;
import unnamed.RewardsFragment3;
import unnamed.SettingsFragment;
import unnamed.TrackersFragment;
import unnamed.UsersFragment;
import utils.AppController;

public class MainActivityTest extends ServerTest {

    @Before
    public void emptyTheStepStores() {
        // Both stores are static, so readings added by one test would otherwise leak into the
        // next.
        StandInStepStore.clear();
        StandInHealthStore.clear();
    }

    static MainActivity openMain(Intent intent) {
        return launch(MainActivity.class, intent);
    }

    /** The shown dialog holding the view id (the dashboard's progress dialog may be the latest one). */
    static Dialog dialogWith(int id) {
        // Returns the first dialog that is still showing and contains the view; it returns null
        // when none does, which the tests use to assert that no popup appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    static int stepsOn(String email, String day) {
        JsonObject steps = server.state().user(email).getAsJsonObject("steps");
        // The result is -1 when no entry exists for the day, so "never posted" can be told apart
        // from a posted 0; for example, a day posted with 4321 returns 4321, and a day never
        // posted returns -1.
        return steps.has(day) ? steps.get(day).getAsInt() : -1;
    }

    @Test
    public void drawerRowsOpenTheirTabs() {
        MainActivity main = openMain(logIn("anna@acme.test", "Anna#2024"));
        assertTrue(shown(main) instanceof DashboardFragment2);
        // The three arrays are parallel: the row at index i must open tabs[i] and colour
        // labels[i]. The dashboard comes last, so the loop ends back on the start tab.
        int[] rows = {R.id.llP2P, R.id.calander, R.id.leaderboard, R.id.notifications, R.id.facilityCheck, R.id.referral,
                R.id.rewards1, R.id.history, R.id.connect_apps, R.id.setting, R.id.llUploadReceipt, R.id.dashboard};
        Class<?>[] tabs = {UsersFragment.class, CalendarPagerFragment.class, LeaderboardContainerFragment.class, NotificationsFragment.class,
                FacilityFragment.class, ReferralTabsFragment.class, RewardsFragment3.class, HistoryFragment.class, TrackersFragment.class,
                SettingsFragment.class, ReceiptUploadStatusFragment.class, DashboardFragment2.class};
        int[] labels = {R.id.tv_appreciate, R.id.tv_calendar, R.id.tv_leaderboard, R.id.tv_notification, R.id.tv_facility_checkin,
                R.id.tv_referral, R.id.tv_rewards, R.id.tv_history, R.id.tv_connect_apps, R.id.tv_settings, R.id.tv_upload_receipt, R.id.tv_dashboard};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, main.findViewById(rows[i]).getVisibility());
            main.findViewById(rows[i]).performClick();
            idleFor(300); // connect apps opens 200 ms later
            assertEquals(tabs[i], shown(main).getClass());
            // Only the label of the row just tapped is checked, and it must carry this exact
            // colour value.
            assertEquals(0xfff59505, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
        }
        // Anna is p2p staff (allocate points); chat and emergency rows are never shown.
        assertEquals(main.getString(R.string.allocate_points), ((TextView) main.findViewById(R.id.tv_appreciate)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.lv_chat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.emergency_serveices).getVisibility());
        // The header opens the profile in place of the main screen.
        main.findViewById(R.id.linearProfile).performClick();
        assertEquals(MyProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The main screen finishes itself when it hands over to the profile.
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerRowsFollowTheStoredSettingsAndActions() {
        // The organisation settings are changed before logIn and restored in the finally block, so
        // later tests see the defaults even if the login throws. Because the restore runs before
        // openMain, the hidden rows prove that the main screen follows the values stored at login
        // time, not the server's current ones.
        JsonObject settings = server.state().org.getAsJsonObject("settings");
        settings.addProperty("enable_referral_page", "0");
        settings.addProperty("enable_facility_checkin", "0");
        settings.addProperty("enable_receipts_upload", 0);
        settings.addProperty("redemption_only", true);
        Intent intent;
        try {
            intent = logIn("anna@acme.test", "Anna#2024");
        } finally {
            settings.addProperty("enable_referral_page", "1");
            settings.addProperty("enable_facility_checkin", "1");
            settings.addProperty("enable_receipts_upload", 1);
            settings.addProperty("redemption_only", false);
        }
        // putExtra changes this intent in place, so the later launches copy it with new
        // Intent(intent) and then override only the action extra.
        MainActivity main = openMain(intent.putExtra("action", "open_leaderboard"));
        assertTrue(shown(main) instanceof LeaderboardContainerFragment);
        assertEquals(View.GONE, main.findViewById(R.id.referral).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.facilityCheck).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llUploadReceipt).getVisibility());
        // A redemption-only organisation: no leaderboard or rewards rows, and the history row is the redemption history.
        assertEquals(View.GONE, main.findViewById(R.id.leaderboard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rewards1).getVisibility());
        assertEquals(main.getString(R.string.redemption_history), ((TextView) main.findViewById(R.id.tv_history)).getText().toString());

        // The dashboard sub-tab action opens the points summary, and only that once.
        main = openMain(new Intent(intent).putExtra("action", Constants.ACTION_DASHBOARD_SUB_TAB));
        assertTrue(shown(main) instanceof PointsFragment);
        main.findViewById(R.id.dashboard).performClick();
        idleFor(10);
        assertTrue(shown(main) instanceof DashboardFragment2);
        // Offline, a drawer tap is ignored.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.calander).performClick();
        idleFor(10);
        assertTrue(shown(main) instanceof DashboardFragment2);
        shadowOf(network).setActiveNetworkInfo(online);

        // Without an action (or an unknown one) the container stays empty.
        assertNull(shown(openMain(new Intent(intent).putExtra("action", "nothing"))));
    }

    @Test
    public void pushPopupMarksReadThenOpensItsTarget() {
        JsonObject note = null;
        for (JsonObject n : server.state().t("notifications")) if (n.get("user").getAsInt() == 1 && "Reward".equals(n.get("object_type").getAsString())) note = n;
        Intent intent = logIn("anna@acme.test", "Anna#2024").putExtra("is_push_received", true)
                .putExtra("push_message", "New reward: Free pizza slice").putExtra("push_object_id", "1").putExtra("push_object_type", "Reward")
                .putExtra("push_image_url", "").putExtra("push_pk", note.get("pk").getAsString()).putExtra("push_url", "");
        MainActivity main = openMain(intent);
        Dialog popup = dialogWith(R.id.view_morelable_center);
        assertEquals("New reward: Free pizza slice", ((TextView) popup.findViewById(R.id.popupeventmessage1)).getText().toString());
        TextView button = popup.findViewById(R.id.view_morelable_center);
        assertEquals(main.getString(R.string.view_detail), button.getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.view_morelable).getVisibility());
        button.performClick();
        Intent next = nextStarted(main);
        assertEquals(RewardzDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("pk"));
        assertTrue(note.get("read").getAsBoolean());
        assertFalse(popup.isShowing());

        // A push without an object id shows no popup.
        main = openMain(new Intent(intent).putExtra("push_object_id", ""));
        assertNull(dialogWith(R.id.view_morelable_center));
    }

    @Test
    public void storedFlagForcesANewLogin() {
        Intent intent = logIn("anna@acme.test", "Anna#2024");
        // commit() writes synchronously, so the flag is already stored when the main screen reads
        // it during launch.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).editor.putBoolean("is_data", false).commit();
        MainActivity main = openMain(intent);
        AlertDialog dialog = shownAlert();
        assertEquals(main.getString(R.string.logout_login_setting), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logging out through the dialog leaves an empty token in AppSettings.
        assertEquals("", AppSettings.getInstance(main).getToken());
    }

    static void pressBackOnTheHint() {
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // Back is sent as a down event followed by an up event, the same pair a real key press
        // produces.
        hint.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        hint.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backPopsThenExitsOnASecondPressWithinTwoSeconds() {
        MainActivity main = openMain(logIn("anna@acme.test", "Anna#2024"));
        main.findViewById(R.id.setting).performClick();
        idleFor(10);
        // The first Back press only pops the settings tab; the dashboard label must take the
        // selected colour again.
        main.onBackPressed();
        assertTrue(shown(main) instanceof DashboardFragment2);
        assertEquals(0xfff59505, ((TextView) main.findViewById(R.id.tv_dashboard)).getCurrentTextColor());
        main.onBackPressed();
        assertEquals(main.getString(R.string.click_back_again_to_exit), dialogMessage());
        assertFalse(main.isFinishing());
        // After this 2.1 s wait, the earlier press falls outside the two-second window. The next
        // press therefore starts a new window, and only the press after it finishes the activity.
        idleFor(2100);
        // While the hint shows, the Back key goes to it, as the top window.
        pressBackOnTheHint();
        assertFalse(main.isFinishing());
        pressBackOnTheHint();
        assertTrue(main.isFinishing());
    }

    /** Dev, with no tracker linked, logs in and picks Google Fit on the tracker setup screen; the main screen's intent. */
    static Intent logInWithGoogleFit() {
        SetupTracker setup = launch(SetupTracker.class, logIn("dev@acme.test", "Dev#2024pass"));
        RecyclerView list = setup.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null);
        // Until the list is measured and laid out it has no child views, so getChildAt(0) would
        // return null.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        return shadowOf(setup).getNextStartedActivity();
    }

    @Test
    public void aWearableUsersStepsAreNotOverwrittenByThePhones() {
        // Today's 8000 on the server stands for the wearable's count, and the phone store holds
        // 120 for the same day. After the dashboard loads and a further second passes, the server
        // must still hold 8000.
        String today = LocalDate.now().toString();
        server.state().user("anna@acme.test").getAsJsonObject("steps").addProperty(today, 8000);
        long now = System.currentTimeMillis();
        StandInStepStore.addSteps(now - 60000, now - 30000, 120);
        MainActivity main = openMain(logIn("anna@acme.test", "Anna#2024"));
        idleUntil(() -> ((RecyclerView) main.findViewById(R.id.rvDashboard)).getAdapter() != null);
        idleFor(1000);
        assertEquals(8000, stepsOn("anna@acme.test", today));
    }

    @Test
    public void googleFitStepsArePostedAndShownOnTheDashboard() {
        long now = System.currentTimeMillis();
        StandInStepStore.addSteps(now - 60000, now - 30000, 4321);
        MainActivity main = openMain(logInWithGoogleFit());
        // Both conditions must hold at once: the server has today's 4321 and the sync date has
        // moved to today.
        idleUntil(() -> stepsOn("dev@acme.test", LocalDate.now().toString()) == 4321
                && LocalDate.now().toString().equals(AppController.getInstance().getStepsSyncDate()));
        // The post's broadcast reloads the dashboard, whose steps card now shows Google Fit's count.
        RecyclerView rv = main.findViewById(R.id.rvDashboard);
        idleUntil(() -> {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                // Only items of view type 5 are checked. The loop returns on the first such item
                // it finds, and idleUntil retries it until the inner list's first row reads 4321.
                if (rv.getAdapter().getItemViewType(i) != 5) continue;
                rv.scrollToPosition(i);
                idleFor(20);
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                RecyclerView inner = h == null ? null : h.itemView.findViewById(R.id.rvStepsSummary);
                View first = inner == null ? null : inner.getChildAt(0);
                return first != null && "4321".equals(((TextView) first.findViewById(R.id.tv_steps_value)).getText().toString());
            }
            return false;
        });
    }

    @Test
    public void googleFitBackfillsTheDaysSinceTheLastSync() {
        LocalDate today = LocalDate.now();
        // midnight is today's start in local time; 86400000 ms is one day and 3600000 ms is one
        // hour. The first two readings fall between 01:00 and 02:00 two days ago (700) and
        // yesterday (800), and the third falls a second ago (90).
        long midnight = java.sql.Timestamp.valueOf(today.atStartOfDay()).getTime();
        StandInStepStore.addSteps(midnight - 2 * 86400000L + 3600000, midnight - 2 * 86400000L + 7200000, 700);
        StandInStepStore.addSteps(midnight - 86400000L + 3600000, midnight - 86400000L + 7200000, 800);
        StandInStepStore.addSteps(System.currentTimeMillis() - 1000, System.currentTimeMillis() - 500, 90);
        Intent intent = logInWithGoogleFit();
        // The sync date is set after the tracker pick and before the main screen opens, so the
        // sync on opening starts from yesterday.
        AppController.getInstance().setStepsSyncDate(today.minusDays(1).toString());
        openMain(intent);
        // Even with the sync date at yesterday, the test expects the day before it to be posted as
        // well. That gives 700, then 800, then 90, and the sync date ends at today.
        idleUntil(() -> stepsOn("dev@acme.test", today.minusDays(2).toString()) == 700 && stepsOn("dev@acme.test", today.minusDays(1).toString()) == 800 && stepsOn("dev@acme.test", today.toString()) == 90
                && today.toString().equals(AppController.getInstance().getStepsSyncDate()));
    }

    @Test
    public void aBackfillWithNoStepsStillPostsTodays() {
        // The only reading falls in the last second, so the earlier days being caught up have no
        // steps, and today's 61 must still reach the server.
        StandInStepStore.addSteps(System.currentTimeMillis() - 1000, System.currentTimeMillis() - 500, 61);
        Intent intent = logInWithGoogleFit();
        AppController.getInstance().setStepsSyncDate(LocalDate.now().minusDays(1).toString());
        openMain(intent);
        idleUntil(() -> stepsOn("dev@acme.test", LocalDate.now().toString()) == 61);
    }

    @Test
    public void aBackfillAnsweredOnAnotherTabStillPostsTodaysSteps() {
        LocalDate today = LocalDate.now();
        long midnight = java.sql.Timestamp.valueOf(today.atStartOfDay()).getTime();
        StandInStepStore.addSteps(midnight - 86400000L + 3600000, midnight - 86400000L + 7200000, 802);
        StandInStepStore.addSteps(System.currentTimeMillis() - 1000, System.currentTimeMillis() - 500, 93);
        Intent intent = logInWithGoogleFit();
        AppController.getInstance().setStepsSyncDate(today.minusDays(1).toString());
        // The server answers nothing until the user has gone on to the settings.
        synchronized (server.state()) {
            MainActivity main = openMain(intent);
            main.findViewById(R.id.setting).performClick();
            idleFor(10);
        }
        idleUntil(() -> stepsOn("dev@acme.test", today.minusDays(1).toString()) == 802 && stepsOn("dev@acme.test", today.toString()) == 93);
    }

    @Test
    public void samsungHealthConnectsAsksForPermissionAndPostsSteps() {
        long now = System.currentTimeMillis();
        StandInHealthStore.addStepCount(now - 60000, now - 30000, 2500);
        MainActivity main = openMain(logIn("anna@acme.test", "Anna#2024"));
        // What the connect-apps screen's Samsung Health row does (StepTrackerFragment); in this build that row
        // is never listed, so its steps are taken here.
        main.requiredPermissions = new HashSet<>(Collections.singleton(
                new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ)));
        new HealthDataService().initialize(main);
        main.healthConnection = new HealthDataStore(main, main.connectionCallbacks);
        main.healthConnection.connectService();
        String today = LocalDate.now().toString();
        idleUntil(() -> stepsOn("anna@acme.test", today) == 2500);
        // A new reading reaches the server through the session's observer, until Samsung Health is disconnected.
        StandInHealthStore.addStepCount(now - 20000, now - 10000, 500);
        idleUntil(() -> stepsOn("anna@acme.test", today) == 3000);
        // After disconnecting, the 100 added next must not be posted, so the count stays at 2500 +
        // 500 = 3000.
        main.disconnectHealth();
        StandInHealthStore.addStepCount(now - 9000, now - 8000, 100);
        idleFor(500);
        assertEquals(3000, stepsOn("anna@acme.test", today));

        // A failed connection names the cause; OK opens what resolves it (code 2: the store page).
        StandInHealthStore.setConnectionError(2);
        main.healthConnection = new HealthDataStore(main, main.connectionCallbacks);
        main.healthConnection.connectService();
        awaitDialog(main.getString(R.string.install_shealth));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals("market://details?id=com.sec.android.app.shealth", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
