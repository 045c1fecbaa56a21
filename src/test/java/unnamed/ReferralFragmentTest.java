/*
 * Tests the referral form, placed directly in the main screen's container, against the test server
 * and a fake contacts provider. Contacts is registered under the contacts authority before each
 * test, so SelectContactActivity reads its rows. It records every phone and e-mail cursor it hands
 * out, so a test can check that those cursors were closed. The tests import contacts through the
 * picker (request 5), set the five choice fields through their dialogs and submit. They check what
 * the server stored, server refusals, a missing name or phone, and a connection failure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import activity.userprofile.MainActivity;
import activity.userprofile.SelectContactActivity;
import testsupport.ServerTest;

public class ReferralFragmentTest extends ServerTest {

    /** The device's contacts: id, name, phones, e-mails (sorted by name, as the picker asks; one with no name last). */
    public static class Contacts extends ContentProvider {
        /**
         * Columns are id, display name, comma-separated phones and comma-separated e-mails. The
         * list order is the picker's row order: row 2 is Zoe Tan and row 3 has no name and no
         * phone.
         */
        static final String[][] ROWS = {
                {"2", "Alice Wong", "+6590000001", "alice@mail.test,alice@work.test"},
                {"3", "Bob Lim", "+6590000002,+6590000003", "bob@mail.test"},
                {"1", "Zoe Tan", "+6591234567", "zoe@mail.test"},
                {"4", null, "", "nameless@mail.test"}};
        /**
         * This list is static, so it is shared by all tests; the test that checks it clears it
         * first.
         */
        static final List<Cursor> OPENED = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The last URI segment chooses the answer: "contacts" returns the contact list,
            // "phones" reads the phone column and any other segment reads the e-mail column.
            String kind = uri.getLastPathSegment();
            if (kind.equals("contacts")) {
                // has_phone_number is derived from the phone string: it is "0" when the string is
                // empty (only the nameless row) and "1" otherwise.
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                // The selection and sort order are ignored, so rows always come back in ROWS
                // order.
                for (String[] row : ROWS) c.addRow(new Object[]{row[0], row[1], row[2].isEmpty() ? "0" : "1"});
                return c;
            }
            // Data queries take the contact id from args[0] and return one row per comma-separated
            // value. For example, Bob (id 3) gives two phone rows. Empty values are skipped, so a
            // contact with no phone gets an empty cursor.
            MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "data1"});
            for (String[] row : ROWS)
                if (row[0].equals(args[0])) for (String v : row[kind.equals("phones") ? 2 : 3].split(",")) if (!v.isEmpty()) c.addRow(new Object[]{row[0], v});
            // Only data cursors are recorded, not the contact-list cursor.
            OPENED.add(c);
            return c;
        }

        /**
         * The provider is read-only: its writes change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set by openForm, which every test calls before the helpers that use it.
     */
    private MainActivity main;

    @Before
    public void contacts() {
        // Runs before each test, so the picker's queries to the contacts authority reach the
        // Contacts class above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS lets the picker read contacts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The full form in the main screen's container, as its referral tab shows it in the builds that use it. */
    private void openForm() {
        main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        // commitNow attaches the form synchronously, so its fields can be found straight away.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ReferralFragment()).commitNow();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Passes an already-true condition to idleUntil, so only its idling is used to run the
        // work queued by the click.
        idleUntil(() -> true);
    }

    /** Taps the import icon and returns the contact picker it starts (request 5). */
    private SelectContactActivity importContact(ShadowActivity.IntentForResult[] started) {
        main.findViewById(R.id.ivImportContact).performClick();
        started[0] = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, started[0].requestCode);
        SelectContactActivity picker = launch(SelectContactActivity.class, started[0].intent);
        // Waits until the picker has loaded the contacts into its list.
        idleUntil(() -> ((RecyclerView) picker.findViewById(R.id.rv_contacts)).getAdapter() != null);
        return picker;
    }

    private String field(int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    private void pickAll() {
        // Each of the five fields opens a choice dialog, and confirming it accepts the preselected
        // option. The submitted record shows this as Citizen and Teacher.
        for (int id : new int[]{R.id.tvCitizenship, R.id.tvPosition, R.id.tvHighestAcademicQualification, R.id.tvHighestChildQualification, R.id.tvCurrentPersuing}) {
            main.findViewById(id).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void referACandidatePickedFromTheContacts() {
        openForm();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        SelectContactActivity picker = importContact(started);
        // Zoe Tan has one phone and one e-mail, so tapping her row returns a result at once.
        row(picker.findViewById(R.id.rv_contacts), 2).performClick();
        // Forwards the picker's result code and intent to the main activity as the answer to the
        // import request.
        shadowOf(main).receiveResult(started[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Zoe Tan", field(R.id.ed_full_name));
        assertEquals("+6591234567", field(R.id.ed_contact_number));
        assertEquals("zoe@mail.test", field(R.id.ed_email));

        pickAll();
        main.findViewById(R.id.btn_submit).performClick();
        awaitDialog(text(R.string.thank_referral_submission));
        JsonObject stored = server.state().t("referrals").get(server.state().t("referrals").size() - 1);
        assertEquals("zoe@mail.test", stored.get("email").getAsString());
        assertEquals("Citizen", stored.get("citizenship").getAsString());
        assertEquals("Teacher", stored.get("position").getAsString());
        // A successful submission clears the form.
        assertEquals("", field(R.id.ed_full_name));
    }

    @Test
    public void aFailureKeepsThePickedValues() {
        openForm();
        ((EditText) main.findViewById(R.id.ed_full_name)).setText("Ben Tan");
        ((EditText) main.findViewById(R.id.ed_contact_number)).setText("+6591110002");
        ((EditText) main.findViewById(R.id.ed_email)).setText("ben@acme.test");
        pickAll();
        main.findViewById(R.id.btn_submit).performClick();
        // The server refuses Ben, and its error list is shown as raw JSON text.
        awaitDialog("[\"This person was already referred.\"]");

        ((EditText) main.findViewById(R.id.ed_email)).setText("ben.tan@mail.test");
        main.findViewById(R.id.btn_submit).performClick();
        awaitDialog(text(R.string.thank_referral_submission));
    }

    @Test
    public void thePickerReturnsTheChosenContactsEmail() {
        openForm();
        SelectContactActivity picker = importContact(new ShadowActivity.IntentForResult[1]);
        RecyclerView list = picker.findViewById(R.id.rv_contacts);
        // Alice has two e-mails, so a dialog opens; cancelling it and then confirming Bob's dialog
        // leaves Bob's details, with his first phone, in the result.
        row(list, 0).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        row(list, 1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bob Lim", shadowOf(picker).getResultIntent().getStringExtra("contact_name"));
        assertEquals("+6590000002", shadowOf(picker).getResultIntent().getStringExtra("contact_phone"));
        assertEquals("bob@mail.test", shadowOf(picker).getResultIntent().getStringExtra("contact_email"));
    }

    @Test
    public void aContactWithNoNameAndNoPhone() {
        openForm();
        // Cleared so that only the cursors opened by this test are checked.
        Contacts.OPENED.clear();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        SelectContactActivity picker = importContact(started);
        row(picker.findViewById(R.id.rv_contacts), 3).performClick();
        // Every phone and e-mail cursor opened for the pick must be closed by then.
        for (Cursor c : Contacts.OPENED) assertTrue(c.isClosed());
        shadowOf(main).receiveResult(started[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A contact with no name fills the name field with a single space.
        assertEquals(" ", field(R.id.ed_full_name));
        assertEquals("nameless@mail.test", field(R.id.ed_email));
    }

    @Test
    public void aNetworkFailureIsShown() {
        openForm();
        ((EditText) main.findViewById(R.id.ed_full_name)).setText("Grace Ho");
        ((EditText) main.findViewById(R.id.ed_contact_number)).setText("+6590001111");
        pickAll();
        // The server is stopped so the submission fails to connect; the finally block restarts it
        // even if the wait fails, so later tests still have a server.
        server.stop();
        try {
            main.findViewById(R.id.btn_submit).performClick();
            idleUntil(() -> dialogMessage() != null && dialogMessage().startsWith("Failed to connect"));
        } finally {
            restartServer();
        }
    }
}
