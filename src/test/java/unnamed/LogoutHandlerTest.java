/*
 * Tests both ways a session ends: the drawer's logout item, and a call refused because the server
 * no longer knows the token, which shows a notice whose positive button logs out. Both check that
 * the login screen starts and that the stored token is blank.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import activity.userprofile.LoginActivity;
import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class LogoutHandlerTest extends ServerTest {

    @Test
    public void logoutFromTheDrawerEndsTheSessionAndOpensTheLoginScreen() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        AppSettings settings = AppSettings.getInstance(main);
        String token = settings.getToken();
        main.findViewById(R.id.logout).performClick();
        Intent login = nextStarted(main);

        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only these two flags may be set, so the new task replaces the old one and back cannot
        // return to the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // Logging out also removes the token on the server.
        assertFalse(server.state().tokens.containsKey(token));
        assertEquals("", settings.getToken());
        assertEquals("0", settings.getUserId());
    }

    @Test
    public void aCallAnswered401LogsOutAfterTheNotice() {
        Intent next = logIn("anna@acme.test", "Anna#2024");
        // The tokens are cleared after login but before launch, so the main screen's first call is
        // refused.
        server.state().tokens.clear();
        MainActivity main = launch(MainActivity.class, next);
        awaitDialog(text(R.string.logout_message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("", AppSettings.getInstance(main).getToken());
    }
}
