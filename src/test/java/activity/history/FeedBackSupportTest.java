/*
 * Opens the support screen from the Settings tab and checks the contact details it loads. It
 * checks the email, the phone number, the FAQ address under the server's base URL, and that the
 * tutorial row is hidden. Tapping the phone opens the dialer with that number, and tapping the
 * email opens a chooser around a "Feedback" mail to the support address.
 */
package activity.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.junit.Test;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;
import unnamed.SettingsFragment;

public class FeedBackSupportTest extends ServerTest {

    @Test
    public void supportContactsAreShownAndOpenTheDialerAndMail() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        // The settings fragment's support row starts the activity that is launched next.
        openTab(main, R.id.setting, SettingsFragment.class).getView().findViewById(R.id.ll_support).performClick();
        FeedBackSupport support = launch(FeedBackSupport.class, shadowOf(main).getNextStartedActivity());
        TextView email = support.findViewById(R.id.support_email);
        // The details arrive from the server, so the test waits for the email to appear before
        // reading the other fields.
        idleUntil(() -> "support@acme.test".equals(email.getText().toString()));
        TextView phone = support.findViewById(R.id.supprt_phone);
        assertEquals("+65 6000 0000", phone.getText().toString());
        assertEquals(server.baseUrl() + "support/faq/", ((TextView) support.findViewById(R.id.faq_address)).getText().toString());
        // no tutorial video in the organisation's settings: its row is hidden
        assertEquals(View.GONE, support.findViewById(R.id.tutoriallayout).getVisibility());

        phone.performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data is a tel URI, and its scheme-specific part is the bare number.
        assertEquals("+65 6000 0000", dial.getData().getSchemeSpecificPart());
        email.performClick();
        Intent chooser = shadowOf(support).getNextStartedActivity();
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@acme.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
