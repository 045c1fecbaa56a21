/*
 * Walks the two-factor user through the OTP screen: an empty submit, a wrong code, a resend that
 * is refused and then accepted, and finally the right code. The issued codes are read from
 * server.state(), and the last check confirms that the server marked the session token active.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.EditText;

import com.rewardz.knrewards.R;

import org.junit.Test;

import testsupport.ServerTest;
import unnamed.AppSettings;

public class OtpLoginTest extends ServerTest {

    @Test
    public void aRightCodeCompletesTheLoginAfterAWrongOneAndAResend() throws Exception {
        OtpLogin otp = launch(OtpLogin.class, logIn("ben@acme.test", "Ben#2024pass"));
        EditText code = otp.findViewById(R.id.ed_otp);
        otp.findViewById(R.id.btn_submit).performClick();
        awaitDialog(text(R.string.please_enter_the_otp));

        String issued = server.state().otp("ben@acme.test");
        // The wrong code is whichever of 000000 and 111111 differs from the issued one, so it can
        // never match by chance.
        code.setText(issued.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_submit).performClick();
        awaitDialog("Invalid OTP.");

        otp.findViewById(R.id.tv_resend_otp).performClick();
        awaitDialog("Please wait a few seconds before asking again.");
        Thread.sleep(2100);
        otp.findViewById(R.id.tv_resend_otp).performClick();
        awaitDialog("Resent the OTP, please check your inbox");
        assertNotEquals(issued, server.state().otp("ben@acme.test"));

        code.setText(server.state().otp("ben@acme.test"));
        otp.findViewById(R.id.btn_submit).performClick();
        Intent next = nextStarted(otp);
        // Ben has no tracker and the organisation asks for one: the tracker setup comes next.
        assertEquals(SetupTracker.class.getName(), next.getComponent().getClassName());
        String token = AppSettings.getInstance(otp).getToken();
        // The token stored in AppSettings is looked up in the server's token table, whose second
        // field holds the session state.
        assertEquals("active", server.state().tokens.get(token)[1]);
    }
}
