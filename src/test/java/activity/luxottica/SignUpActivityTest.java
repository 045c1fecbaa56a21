/*
 * Tests sign-up from the login screen's link. One test walks through the form's checks, each
 * submit fixing one field and expecting the next field's alert, until the server rejects the code.
 * Other tests cover successful registration followed by the delayed automatic login, the reset of
 * the branch when the company changes, and a company whose branches fail to load. The last test
 * covers a two-factor login that routes to the OTP screen.
 */
package activity.luxottica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import activity.userprofile.LoginActivity;
import activity.userprofile.OtpLogin;
import activity.userprofile.SetupTracker;
import testsupport.ServerTest;
import unnamed.AppSettings;

public class SignUpActivityTest extends ServerTest {

    /** The sign-up screen as the login screen's link opens it, once its company list has loaded. */
    private static SignUpActivity openSignUp() {
        // The login screen is built directly, without logging in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_sign_up).performClick();
        SignUpActivity signUp = launch(SignUpActivity.class, nextStarted(login));
        // Waits until the latest dialog, the loading dialog, has closed, which means the company
        // list has arrived.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return signUp;
    }

    /** Opens a picker by tapping its field, checks the row and taps OK; waits for what that loads. */
    private static void pick(SignUpActivity signUp, int field, int row) {
        signUp.findViewById(field).performClick();
        // Each picker is a choice-list AlertDialog: the row is checked, then OK confirms it.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().setItemChecked(row, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking a company loads its branches, so the helper waits until the loading dialog
        // closes.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The last name is always set to "Quinn", and the other fields are replaced on each call.
     */
    private static void type(SignUpActivity signUp, String first, String email, String password, String confirm, String code) {
        ((EditText) signUp.findViewById(R.id.etFirstName)).setText(first);
        ((EditText) signUp.findViewById(R.id.etLastName)).setText("Quinn");
        ((EditText) signUp.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.etPassword)).setText(password);
        ((EditText) signUp.findViewById(R.id.etConfirmPassword)).setText(confirm);
        ((EditText) signUp.findViewById(R.id.etRegistrationCode)).setText(code);
    }

    private static void submitExpecting(SignUpActivity signUp, String alert) {
        signUp.findViewById(R.id.tvSignUpDone).performClick();
        // Blocks until a dialog with exactly this text is shown.
        awaitDialog(alert);
    }

    @Test
    public void everyFieldIsCheckedInTurnThenTheServerJudgesTheCode() {
        SignUpActivity s = openSignUp();
        type(s, "", "", "", "", "");
        submitExpecting(s, text(R.string.enter_first_name));
        type(s, "Nora", "", "", "", "");
        submitExpecting(s, text(R.string.enter_email_id));
        type(s, "Nora", "nora", "", "", "");
        submitExpecting(s, text(R.string.enter_valid_email));
        type(s, "Nora", "nora@acme.test", "", "", "");
        submitExpecting(s, text(R.string.select_your_company));
        pick(s, R.id.tvCompanyName, 0);
        submitExpecting(s, text(R.string.select_your_branch));
        pick(s, R.id.tvBranchName, 0);
        submitExpecting(s, text(R.string.enter_password));
        // "Short1" has 6 characters and fails the length check. "longpassword1" is long enough but
        // has no uppercase letter, so it fails the digit, uppercase and lowercase check.
        type(s, "Nora", "nora@acme.test", "Short1", "", "");
        submitExpecting(s, text(R.string.password_eight_character));
        type(s, "Nora", "nora@acme.test", "longpassword1", "", "");
        submitExpecting(s, text(R.string.password_digit_uppercase_lowercase));
        type(s, "Nora", "nora@acme.test", "Nora#2025x", "", "");
        submitExpecting(s, text(R.string.enter_confirm_password));
        type(s, "Nora", "nora@acme.test", "Nora#2025x", "Nora#2025y", "");
        submitExpecting(s, text(R.string.password_must_be_same));
        type(s, "Nora", "nora@acme.test", "Nora#2025x", "Nora#2025x", "");
        submitExpecting(s, text(R.string.enter_registration_code));
        type(s, "Nora", "nora@acme.test", "Nora#2025x", "Nora#2025x", "WRONG");
        // This message comes from the server, not from the form's own checks.
        submitExpecting(s, "Invalid registration code.");
    }

    @Test
    public void registrationThenTheAutomaticLoginOpensTheNextScreen() {
        SignUpActivity s = openSignUp();
        type(s, "Omar", "omar@acme.test", "Omar#2025x", "Omar#2025x", "ACME2");
        ((EditText) s.findViewById(R.id.etLastName)).setText(""); // the form leaves the last name optional
        pick(s, R.id.tvCompanyName, 0);
        pick(s, R.id.tvBranchName, 1);
        // Another company: the branch of the first one is no longer chosen.
        pick(s, R.id.tvCompanyName, 1);
        // Choosing another company clears the branch field back to the "select" text, so
        // submitting asks for a branch again.
        assertEquals(text(R.string.select), ((TextView) s.findViewById(R.id.tvBranchName)).getText().toString());
        submitExpecting(s, text(R.string.select_your_branch));
        pick(s, R.id.tvBranchName, 1);
        submitExpecting(s, text(R.string.thanks_for_sign_up));
        JsonObject omar = server.state().user("omar@acme.test");
        // The server stores the branch picked last as the user's first department.
        assertEquals(4, omar.getAsJsonArray("departments").get(0).getAsInt());
        assertEquals("", omar.get("last_name").getAsString());

        // The automatic login's next screen starts only after a delay that falls within these 3
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(s);
        assertEquals(SetupTracker.class.getName(), next.getComponent().getClassName());
        // The login answer's organisation (the directory's name for it) is kept, as the login screen keeps it.
        assertEquals("Acme Logistics", AppSettings.getInstance(s).getOrganizationName());
    }

    @Test
    public void anotherCompanyWhoseBranchesFailToLoadOffersNoneOfTheFirstOnesBranches() {
        SignUpActivity s = openSignUp();
        pick(s, R.id.tvCompanyName, 0);
        pick(s, R.id.tvBranchName, 1);
        // The second company leaves the server after the list was shown, so its branches fail to load.
        JsonObject logistics = server.state().t("companies").remove(1);
        pick(s, R.id.tvCompanyName, 1);
        server.state().t("companies").add(logistics);
        s.findViewById(R.id.tvBranchName).performClick();
        // Once the load fails, the branch field offers none of the first company's branches and
        // asks for a company first.
        assertEquals(text(R.string.first_select_your_company), dialogMessage());
    }

    @Test
    public void theOtpScreenAfterSignUpGetsTheLoginsTrackerName() {
        SignUpActivity s = openSignUp();
        type(s, "Pia", "pia@acme.test", "Pia#2025xx", "Pia#2025xx", "ACME1");
        pick(s, R.id.tvCompanyName, 0);
        pick(s, R.id.tvBranchName, 0);
        submitExpecting(s, text(R.string.thanks_for_sign_up));
        // Two-factor email is switched on after registration but before the automatic login, so
        // the login answer leads to the OTP screen.
        server.state().user("pia@acme.test").addProperty("twofa", "email");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent otp = nextStarted(s);
        assertEquals(OtpLogin.class.getName(), otp.getComponent().getClassName());
        // The extra holds the literal string "null", not a missing value.
        assertEquals("null", otp.getStringExtra("connected_tracker_name"));
    }
}
