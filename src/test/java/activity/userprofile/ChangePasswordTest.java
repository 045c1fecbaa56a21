/*
 * Covers the password change screen from three entry points: the prompt after logging in with a
 * default password, the prompt once the password's age reaches the organisation's limit, and the
 * screen opened from inside the app. The forced entries come from tapping the positive button of
 * the login dialog and launching the intent that tap started. A successful save ends on the login
 * screen, with the server token revoked and the stored token emptied.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import testsupport.ServerTest;
import unnamed.AppSettings;

public class ChangePasswordTest extends ServerTest {

    /**
     * Fills old, new and confirmation, then presses save. The first two attempts in the first case
     * fail on purpose.
     */
    private static void save(ChangePassword screen, String old, String neu, String confirm) {
        ((EditText) screen.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(neu);
        ((EditText) screen.findViewById(R.id.confirmnewPassword)).setText(confirm);
        screen.findViewById(R.id.save).performClick();
    }

    @Test
    public void theDefaultPasswordPromptLeadsToAChangeThatLogsOut() {
        LoginActivity login = submitLogin("chloe@acme.test", "Welcome1");
        awaitDialog(text(R.string.please_change_password));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChangePassword screen = launch(ChangePassword.class, nextStarted(login));
        // The token is read before the change so its revocation can be checked afterwards.
        String token = AppSettings.getInstance(screen).getToken();

        // A mismatched confirmation is caught first, and a wrong old password then gets its own
        // message.
        save(screen, "Welcome1", "Chloe#2025x", "Chloe#2025y");
        awaitDialog(text(R.string.password_should_be_same));
        save(screen, "Welcome2", "Chloe#2025x", "Chloe#2025x");
        awaitDialog("Your old password was entered incorrectly.");
        save(screen, "Welcome1", "Chloe#2025x", "Chloe#2025x");
        Intent next = nextStarted(screen);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Chloe#2025x", server.state().user("chloe@acme.test").get("password").getAsString());
        assertFalse(server.state().tokens.containsKey(token));
        assertEquals("", AppSettings.getInstance(screen).getToken());
    }

    @Test
    public void anExpiredPasswordLeadsToTheChangePromptUntilItIsChanged() {
        int days = server.state().org.get("password_days").getAsInt();
        // Dates the last change exactly password_days ago, the boundary at which the prompt must
        // appear.
        server.state().user("anna@acme.test").addProperty("password_changed", LocalDate.now().minusDays(days).toString());
        LoginActivity login = submitLogin("anna@acme.test", "Anna#2024");
        awaitDialog(text(R.string.please_change_password));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChangePassword screen = launch(ChangePassword.class, nextStarted(login));
        save(screen, "Anna#2024", "Anna#2025x", "Anna#2025x");
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // Logging in with the new password reaches the main screen, so the prompt does not come
        // back.
        assertEquals(MainActivity.class.getName(), logIn("anna@acme.test", "Anna#2025x").getComponent().getClassName());
    }

    @Test
    public void backInsideTheAppOnlyClosesButTheForcedChangeLogsOut() {
        String token = server.state().tokenFor("dev@acme.test");
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        // changing_within_app marks the in-app entry, where back only closes the screen and the
        // token survives.
        Intent inside = new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class).putExtra("changing_within_app", true);
        ChangePassword screen = launch(ChangePassword.class, inside);
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(server.state().tokens.containsKey(token));

        // Without that extra the screen counts as a forced change and back logs out. The wait
        // polls until the token is gone.
        ChangePassword forced = launch(ChangePassword.class, new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class));
        forced.findViewById(R.id.back_button).performClick();
        idleUntil(() -> !server.state().tokens.containsKey(token));
    }
}
