/*
 * Opens the referral tabs from the drawer and submits the refer-an-employee form with six text
 * fields. The tests check the record the server stored, three input checks shown before any
 * request is sent, and a server refusal shown as JSON text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class ReferralTabsFragmentTest extends ServerTest {

    private MainActivity main;

    private void open() {
        main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        // The drawer's referral item opens the tabbed referral screen.
        main.findViewById(R.id.referral).performClick();
        idleUntil(() -> main.findViewById(R.id.view_pager) != null);
        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out at phone size so that the pager creates its
        // pages. Until then, the form's submit button cannot be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idleUntil(() -> main.findViewById(R.id.referanemployee) != null);
    }

    private void fill(String name, String position, String mobile, String home, String email, String comment) {
        // ids and values are matched by index, so their order must stay the same. fill also taps
        // submit.
        int[] ids = {R.id.nameofthecandidate, R.id.position, R.id.phonemobile, R.id.hponehome, R.id.email, R.id.comment};
        String[] values = {name, position, mobile, home, email, comment};
        for (int k = 0; k < ids.length; k++) ((EditText) main.findViewById(ids[k])).setText(values[k]);
        main.findViewById(R.id.referanemployee).performClick();
    }

    @Test
    public void referAnEmployee() {
        open();
        fill("Grace Ho", "Cashier", "+6590001111", "67778888", "grace@mail.test", "Great with customers");
        awaitDialog(text(R.string.successfully_submit));
        JsonObject stored = server.state().t("referrals").get(server.state().t("referrals").size() - 1);
        assertEquals("grace@mail.test", stored.get("email").getAsString());
        assertEquals("Grace Ho", stored.get("full_name").getAsString());
        assertEquals("67778888", stored.get("phone_home").getAsString());
        // referrer is stored as a number, and the submission is expected to be recorded with
        // referrer 1.
        assertEquals(1, stored.get("referrer").getAsInt());
    }

    @Test
    public void checksAndServerErrors() {
        open();
        // An empty comment fails the fill-all-fields check. It is read without waiting, so this
        // check happens before any request.
        fill("Grace Ho", "Cashier", "+6590001111", "67778888", "grace@mail.test", "");
        assertEquals(text(R.string.please_fill_all_fields), dialogMessage());
        // A four-digit home phone fails the phone check.
        fill("Grace Ho", "Cashier", "+6590001111", "6777", "grace@mail.test", "Good");
        assertEquals(text(R.string.phone_number_is_not_valid), dialogMessage());
        // "grace@mail" fails the e-mail check.
        fill("Grace Ho", "Cashier", "+6590001111", "67778888", "grace@mail", "Good");
        assertEquals(text(R.string.email_address_is_not_valid), dialogMessage());
        fill("Ben Again", "Cashier", "+6590001111", "67778888", "ben@acme.test", "Good");
        // The server refuses Ben, and its error object keyed by field is shown as is.
        awaitDialog("{\"email\":[\"This person was already referred.\"]}");
    }
}
