/*
 * Robolectric tests that drive the appreciation screen against a local test server and check both
 * the UI and the server's stored state. open launches the screen for a user pk and waits for the
 * strengths list. done taps Done and reads the confirm dialog's preview; confirm taps that
 * dialog's OK. Tests that change the server state put it back in finally blocks, so later tests
 * see the original data.
 */
package activity.appreciate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import activity.userprofile.MainActivity;
import activity.userprofile.MyProfile;
import testsupport.ServerTest;
import unnamed.AppSettings;
import unnamed.AppreciateConfirmDialog;

public class AppreciateUserActivityTest extends ServerTest {

    /**
     * Used wherever the message must pass the length check; checksBeforeTheConfirmDialog shows
     * that a missing message fails it with character_limit_error_message.
     */
    static final String LONG_MESSAGE = "Thanks for pulling the whole team together on the Orchard launch, the customers noticed and so did we all.";

    /**
     * The pk travels as the "appreciate_user_pk" extra. The wait for the strengths adapter means
     * later row taps find rows.
     */
    private static AppreciateUserActivity open(int userPk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppreciateUserActivity.class).putExtra("appreciate_user_pk", userPk);
        AppreciateUserActivity screen = launch(AppreciateUserActivity.class, intent);
        RecyclerView strengths = screen.findViewById(R.id.rvStrengths);
        idleUntil(() -> strengths.getAdapter() != null);
        return screen;
    }

    private static String text(AppreciateUserActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps Done and returns the confirm dialog's preview (null when a check stopped it). */
    private static String done(AppreciateUserActivity screen) {
        // Clears Robolectric's record of the latest dialog, so any dialog read after this tap was
        // shown by it.
        ShadowDialog.reset();
        screen.findViewById(R.id.tvDone).performClick();
        idleUntil(() -> true);
        // The confirm dialog is found by its fragment tag; no such fragment means a validation
        // alert appeared instead, and null is returned.
        AppreciateConfirmDialog dialog = (AppreciateConfirmDialog) screen.getSupportFragmentManager().findFragmentByTag("ConfirmationMessage");
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.tvPreviewMesssage)).getText().toString();
    }

    private static void confirm(AppreciateUserActivity screen) {
        AppreciateConfirmDialog dialog = (AppreciateConfirmDialog) screen.getSupportFragmentManager().findFragmentByTag("ConfirmationMessage");
        dialog.getView().findViewById(R.id.btnOkay).performClick();
    }

    /** Anna opens Ben's profile from the directory. */
    private static MyProfile bensProfile() {
        // Logs in and opens the directory, waiting until its list holds four users. It taps the
        // first row and launches the intent that the tap started, then returns once the profile
        // shows the expected name.
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        main.findViewById(R.id.llP2P).performClick();
        idleUntil(() -> main.findViewById(R.id.rvP2PUsersList) != null && ((RecyclerView) main.findViewById(R.id.rvP2PUsersList)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.rvP2PUsersList)).getAdapter().getItemCount() == 4);
        row(main.findViewById(R.id.rvP2PUsersList), 0).performClick();
        MyProfile profile = launch(MyProfile.class, nextStarted(main));
        idleUntil(() -> ((TextView) profile.findViewById(R.id.tv_username)).getText().toString().equals("Ben Tan"));
        return profile;
    }

    @Test
    public void appreciateAColleagueFromTheDirectory() {
        // Read before acting, so the checks below compare differences: the giver's allowance and
        // the recipient's points.
        int allowance = server.state().allowance("anna@acme.test"), points = server.state().points("ben@acme.test");
        MyProfile profile = bensProfile();
        // Kept so that the same profile can be relaunched afterwards as the giver sees it.
        Intent profileIntent = profile.getIntent();
        profile.findViewById(R.id.btnAppreciate).performClick();

        AppreciateUserActivity screen = launch(AppreciateUserActivity.class, nextStarted(profile));
        RecyclerView strengths = screen.findViewById(R.id.rvStrengths);
        idleUntil(() -> strengths.getAdapter() != null);
        assertEquals("Ben Tan", text(screen, R.id.tv_username));
        row(strengths, 0).performClick();
        // Picking a strength fills the award points with 10.
        assertEquals("10", text(screen, R.id.etAwardPoint));
        ((EditText) screen.findViewById(R.id.etMessage)).setText(LONG_MESSAGE);
        // Plus adds 5, so 10 becomes 15; the preview then ends "15Pts".
        screen.findViewById(R.id.tvPlus).performClick();
        assertEquals("You are appreciating Ben For Teamwork By awarding 15Pts", done(screen));
        confirm(screen);
        // The giver's allowance falls by exactly the 15 awarded, and the recipient's points rise
        // by the same amount.
        idleUntil(() -> server.state().allowance("anna@acme.test") == allowance - 15);
        assertEquals(points + 15, server.state().points("ben@acme.test"));
        idleUntil(() -> dialogMessage() != null && dialogMessage().endsWith("Ben"));

        // It shows on Ben's profile, as Anna sees it and as Ben sees his own.
        assertEquals("Teamwork 1", firstStrength(launch(MyProfile.class, profileIntent)));
        // Replacing the stored token with the recipient's makes the next profile load as the
        // recipient's own.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setToken(server.state().tokenFor("ben@acme.test"));
        assertEquals("Teamwork 1", firstStrength(launch(MyProfile.class, new Intent(RuntimeEnvironment.getApplication(), MyProfile.class))));
    }

    /**
     * Joins the first row's strength name and count with a space, e.g. "Teamwork" and "1" give
     * "Teamwork 1".
     */
    private static String firstStrength(MyProfile profile) {
        RecyclerView received = profile.findViewById(R.id.rvProfileStrengths);
        idleUntil(() -> received.getAdapter() != null);
        View row = row(received, 0);
        return ((TextView) row.findViewById(R.id.tv_strength_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_strength_count)).getText();
    }

    @Test
    public void checksBeforeTheConfirmDialog() {
        logIn("anna@acme.test", "Anna#2024");
        AppreciateUserActivity screen = open(2);
        // With no strength chosen, Done shows an alert ending with the recipient's name and no
        // confirm dialog.
        assertNull(done(screen));
        assertTrue(dialogMessage().endsWith(" Ben"));

        row((RecyclerView) screen.findViewById(R.id.rvStrengths), 1).performClick();
        ((EditText) screen.findViewById(R.id.etSubject)).setText(" ");
        assertNull(done(screen));
        assertTrue(dialogMessage().endsWith(" Innovation"));

        ((EditText) screen.findViewById(R.id.etSubject)).setText("Fresh idea");
        // With a subject but no message, the character limit error shows.
        assertNull(done(screen));
        assertEquals(screen.getString(R.string.character_limit_error_message), dialogMessage());
    }

    @Test
    public void pointsStayWithinTheLimit() {
        logIn("anna@acme.test", "Anna#2024");
        AppreciateUserActivity screen = open(2);
        EditText points = screen.findViewById(R.id.etAwardPoint);
        // 48 + 5 = 53 is over the limit, so plus leaves 48; 45 + 5 = 50 is accepted.
        points.setText("48");
        screen.findViewById(R.id.tvPlus).performClick();
        assertEquals("48", points.getText().toString());
        points.setText("45");
        screen.findViewById(R.id.tvPlus).performClick();
        assertEquals("50", points.getText().toString());
        // 3 − 5 would be −2, so minus leaves 3.
        points.setText("3");
        screen.findViewById(R.id.tvMinus).performClick();
        assertEquals("3", points.getText().toString());
    }

    @Test
    public void emptyPointsAndServerErrors() {
        logIn("anna@acme.test", "Anna#2024");
        // commit writes synchronously, so the flag is in place before the screen reads it.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).editor.putBoolean("points_display_enabled", true).commit();
        AppreciateUserActivity screen = open(3);
        int given = server.state().t("appreciations").size(), allowance = server.state().allowance("anna@acme.test");
        row((RecyclerView) screen.findViewById(R.id.rvStrengths), 0).performClick();
        ((EditText) screen.findViewById(R.id.etMessage)).setText(LONG_MESSAGE);
        ((EditText) screen.findViewById(R.id.etAwardPoint)).setText("");
        // With the points field empty, the preview drops the "By awarding" part; the appreciation
        // is still stored, and the allowance stays unchanged.
        assertEquals("You are appreciating Chloe For Teamwork", done(screen));
        confirm(screen);
        idleUntil(() -> server.state().t("appreciations").size() == given + 1);
        assertEquals(allowance, server.state().allowance("anna@acme.test"));

        // Shrinks the giver's allowance on the server to 5, so a request for 10 is refused with
        // that message; the allowance is put back afterwards.
        server.state().user("anna@acme.test").addProperty("allowance", 5);
        ((EditText) screen.findViewById(R.id.etAwardPoint)).setText("10");
        done(screen);
        confirm(screen);
        awaitDialog("You have only 5 points left to give.");
        server.state().user("anna@acme.test").addProperty("allowance", allowance);
    }

    @Test
    public void aBlankThemeColour() {
        // The tabbed dashboard, which keeps its own colours when none is set, leads to the directory.
        server.state().org.getAsJsonObject("settings").addProperty("tabbed_dashboard", true);
        // Pairs the tabbed dashboard with an empty background colour; the preview is still
        // produced with the default 10 points.
        server.state().org.addProperty("background_color", "");
        try {
            MyProfile profile = bensProfile();
            profile.findViewById(R.id.btnAppreciate).performClick();
            AppreciateUserActivity screen = launch(AppreciateUserActivity.class, nextStarted(profile));
            RecyclerView strengths = screen.findViewById(R.id.rvStrengths);
            idleUntil(() -> strengths.getAdapter() != null);
            row(strengths, 0).performClick();
            ((EditText) screen.findViewById(R.id.etMessage)).setText(LONG_MESSAGE);
            assertEquals("You are appreciating Ben For Teamwork By awarding 10Pts", done(screen));
        } finally {
            // Restores both server settings even when an assertion fails.
            server.state().org.getAsJsonObject("settings").addProperty("tabbed_dashboard", false);
            server.state().org.addProperty("background_color", "#1E88E5");
        }
    }

    @Test
    public void doneAfterTheProfileFailedToLoad() {
        MyProfile profile = bensProfile();
        // Ben leaves the company while Anna is on his profile: his profile no longer loads.
        List<JsonObject> users = server.state().t("users");
        // Removing the recipient's user record makes the profile request answer not found, and
        // that body is shown as the dialog text.
        int at = users.indexOf(server.state().user("ben@acme.test"));
        JsonObject ben = users.remove(at);
        try {
            profile.findViewById(R.id.btnAppreciate).performClick();
            AppreciateUserActivity screen = launch(AppreciateUserActivity.class, nextStarted(profile));
            awaitDialog("{\"detail\":\"Not found.\"}");
            assertNull(done(screen));
            // With the profile not loaded and no strength chosen, the alert text is the strength
            // message followed by a space where the name would be.
            assertEquals(screen.getString(R.string.select_at_least_one_strengths) + " ", dialogMessage());
        } finally {
            // Put back at the same index so the directory order stays the same for other tests.
            users.add(at, ben);
        }
    }

    @Test
    public void theConfirmDialogOutlivesARotation() {
        MyProfile profile = bensProfile();
        profile.findViewById(R.id.btnAppreciate).performClick();
        // An ActivityController is used instead of launch, so recreate can rebuild the activity as
        // a rotation would.
        ActivityController<AppreciateUserActivity> controller = Robolectric.buildActivity(AppreciateUserActivity.class, nextStarted(profile)).setup();
        RecyclerView strengths = controller.get().findViewById(R.id.rvStrengths);
        idleUntil(() -> strengths.getAdapter() != null);
        row(strengths, 0).performClick();
        ((EditText) controller.get().findViewById(R.id.etMessage)).setText(LONG_MESSAGE);
        done(controller.get());
        // The confirm fragment survives recreation and is confirmed on the new instance.
        AppreciateUserActivity rotated = controller.recreate().get();
        idleUntil(() -> ((RecyclerView) rotated.findViewById(R.id.rvStrengths)).getAdapter() != null);
        confirm(rotated);
        idleUntil(() -> dialogMessage() != null && dialogMessage().endsWith("Ben"));
        // After the success message, the screen finishes itself within 2.5 seconds.
        idleFor(2500);
        assertTrue(rotated.isFinishing());
    }
}
