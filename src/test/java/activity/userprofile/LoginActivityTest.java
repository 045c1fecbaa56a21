/*
 * Drives the login screen against the test server that ServerTest provides, using logIn and
 * submitLogin to submit credentials and then checking what the screen does next. The checks cover
 * the next screen's intent and its extras, the dialogs shown for bad input, and the device record
 * the server holds after a login.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.ServerTest;
import unnamed.AppSettings;
import unnamed.Constants;

public class LoginActivityTest extends ServerTest {

    @Test
    public void goodCredentialsOpenTheMainScreen() {
        // The intent logIn returns names the screen the login chose; launching it lets the main
        // screen load the profile into AppSettings.
        Intent next = logIn("anna@acme.test", "Anna#2024");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        launch(MainActivity.class, next);
        assertEquals("Anna", AppSettings.getInstance(RuntimeEnvironment.getApplication()).getFirstName());
    }

    @Test
    public void fieldsAreCheckedThenAWrongPasswordShowsTheServerText() {
        // The checks run in order (empty email, malformed email, empty password), so each dialog
        // shows that the later checks were not reached yet.
        submitLogin("", "x");
        awaitDialog(text(R.string.enter_email_id));
        submitLogin("anna", "x");
        awaitDialog(text(R.string.enter_valid_email));
        submitLogin("anna@acme.test", "");
        awaitDialog(text(R.string.enter_password));
        LoginActivity login = submitLogin("anna@acme.test", "wrong");
        awaitDialog("Unable to log in with provided credentials.");
        // A rejected login must start no activity at all.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void twoFactorUsersGoToTheOtpScreen() {
        Intent otp = logIn("ben@acme.test", "Ben#2024pass");
        assertEquals(OtpLogin.class.getName(), otp.getComponent().getClassName());
        assertEquals("ben@acme.test", otp.getStringExtra("email"));
        assertEquals("Ben#2024pass", otp.getStringExtra("password"));
        // The extra holds the literal text "null", not a missing value, so getStringExtra returns
        // that four-letter string.
        assertEquals("null", otp.getStringExtra("connected_tracker_name"));
    }

    @Test
    public void theDeviceIsRegisteredWithThePushTokenBeforeTheNextScreen() {
        // Setting the secure android_id before logging in is what lets the device record be found
        // by "device-anna".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-anna");
        Intent next = logIn("anna@acme.test", "Anna#2024");
        // get() throws if no device row carries that id, which fails the test when registration
        // did not happen.
        JsonObject device = server.state().t("devices").stream()
                .filter(d -> "device-anna".equals(d.get("device_id").getAsString())).findFirst().get();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("registration_id").getAsString());
        assertEquals(1, device.get("user").getAsInt());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.DEFAULT_ACTION, next.getStringExtra("action"));
    }
}
