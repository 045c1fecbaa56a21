/*
 * Checks the combined email and password change against the test server. Both cases put a
 * server-issued token for a known user straight into AppSettings instead of logging in, then act
 * on the screen. One case walks the form's checks up to a successful save. The other presses back
 * and counts logout requests. A successful save must update the server's user record and revoke
 * the old token.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;
import unnamed.AppSettings;

public class ChangeEmailPasswordTest extends ServerTest {

    /**
     * Fills all four fields and presses save. Each check in the first case reuses it with exactly
     * one field made wrong.
     */
    private static void save(ChangeEmailPassword screen, String email, String old, String neu, String confirm) {
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        ((EditText) screen.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(neu);
        ((EditText) screen.findViewById(R.id.confirmnewPassword)).setText(confirm);
        screen.findViewById(R.id.save).performClick();
    }

    @Test
    public void theNewEmailAndPasswordAreSavedThenTheUserIsLoggedOut() {
        String token = server.state().tokenFor("dev@acme.test");
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        ChangeEmailPassword screen = launch(ChangeEmailPassword.class, new Intent(RuntimeEnvironment.getApplication(), ChangeEmailPassword.class));

        // Each invalid save must raise its own dialog before the next attempt: empty email,
        // malformed email, then a confirmation that differs by one character.
        save(screen, "", "Dev#2024pass", "Dev#2025pass", "Dev#2025pass");
        awaitDialog(text(R.string.all_fields_are_mandatory));
        save(screen, "dev.patel", "Dev#2024pass", "Dev#2025pass", "Dev#2025pass");
        awaitDialog(text(R.string.email_address_is_not_valid));
        save(screen, "dev.patel@acme.test", "Dev#2024pass", "Dev#2025pass", "Dev#2025past");
        awaitDialog(text(R.string.password_should_be_same));
        save(screen, "dev.patel@acme.test", "Dev#2024pass", "Dev#2025pass", "Dev#2025pass");
        // The valid save must end on the login screen.
        Intent next = nextStarted(screen);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(text(R.string.logout_message), ShadowToast.getTextOfLatestToast());
        JsonObject dev = server.state().user("dev.patel@acme.test");
        assertEquals("Dev#2025pass", dev.get("password").getAsString());
        // The new email is also stored locally.
        assertEquals("dev.patel@acme.test", AppSettings.getInstance(screen).getEmail());
        assertEquals(false, server.state().tokens.containsKey(token));
    }

    @Test
    public void backLogsOutOnce() throws Exception {
        String token = server.state().tokenFor("anna@acme.test");
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        // Built with a controller so the activity can be paused after back, which is another point
        // where a logout could be sent.
        ActivityController<ChangeEmailPassword> controller = Robolectric.buildActivity(ChangeEmailPassword.class).setup();
        controller.get().findViewById(R.id.back_button).performClick();
        controller.pause();
        assertEquals(LoginActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        // Gives any second logout request time to reach the server before the count.
        Thread.sleep(300);
        idleUntil(() -> true);
        // Counts logout calls sent with this token in the authorization header; exactly one must
        // be recorded.
        long logouts = server.state().t("logouts").stream()
                .filter(l -> ("Token " + token).equals(l.get("authorization").getAsString())).count();
        assertEquals(1, logouts);
    }
}
