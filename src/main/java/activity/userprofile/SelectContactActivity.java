/*
 * Lets the user pick a device contact and returns its name, one phone number and one e-mail
 * address to the caller as an activity result. A background task queries the contacts provider,
 * sorts contacts by upper-cased display name, and keeps those with a phone number or at least one
 * e-mail address. It then hands them to a ContactsAdapter. When a row is selected, the listener
 * loads that contact's numbers and addresses. Several numbers bring up a single-choice dialog,
 * then several addresses bring up another, and finishWithSelection sends the chosen values back.
 * Leaving by the back key or the back bar returns RESULT_CANCELED.
 */
package activity.userprofile;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

import android.support.v7.app.AlertDialog;
import unnamed.AppSettings;
import unnamed.ContactsAdapter;

import utils.BaseActivity;

public class SelectContactActivity extends BaseActivity {
    /**
     * Numbers of the currently selected contact, rebuilt on each selection.
     */
    private ArrayList<String> phones;

    private Handler handler;
    /**
     * Set while a picker dialog is open; the selection listener finishes the activity itself only
     * when neither this flag nor emailPickerShown is set.
     */
    private boolean phonePickerShown = false;
    /**
     * Read by the phone dialog's OK button to decide whether an e-mail dialog follows.
     */
    ArrayList<String> emails;
    boolean emailPickerShown = false;

    /**
     * One list row: the provider contact id later used to query that contact's phone and e-mail
     * rows, plus the name shown and returned.
     */
    public final class ContactEntry {
        public String contactId;
        public String displayName;

        ContactEntry(String id, String name) {
            contactId = id;
            displayName = name;
        }
    }

    ProgressDialog progressDialog;

    private RecyclerView recyclerView;
    private ArrayList<ContactEntry> contacts;

    String contactName;
    String contactPhone;
    String contactEmail;
    /**
     * Contacts cursor opened in loadContacts and kept here until the selection listener closes it.
     */
    Cursor cursor;

    int selectionIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);

        handler = new Handler();

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until onPostExecute cancels it.
        progressDialog.setCancelable(false);

        // The title bar is recoloured only when a theme colour is set.
        String color = AppSettings.getInstance(this).getThemeColor();
        if (!color.isEmpty()) {
            ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(color));
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_contacts);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                Intent mIntent = new Intent();
                // The result intent carries no extras, so the caller only sees RESULT_CANCELED.
                setResult(RESULT_CANCELED, mIntent);
                finish();
            }
        });

        // Contacts are read off the main thread; the adapter is attached in onPostExecute once the
        // list is built.
        new LoadContactsTask().execute();
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    ContactsAdapter.OnContactSelectedListener selectionListener = new ContactsAdapter.OnContactSelectedListener() {

        public final void onContactSelected(String contactId, String name) {
            contactName = name;
            // The lists, picker flags and e-mail are reset on each selection, so values from an
            // earlier pick do not carry over.
            contactEmail = null;
            phones = new ArrayList<>();
            emails = new ArrayList<>();

            phonePickerShown = false;
            emailPickerShown = false;

            ContentResolver cr = getContentResolver();
            // A null projection returns all columns; rows are matched on CONTACT_ID, so a contact
            // with several numbers yields several rows.
            Cursor phoneCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            while (phoneCur.getCount() > 0 && phoneCur.moveToNext()) {
                String phone = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.add(phone);
            }
            if (phoneCur != null) phoneCur.close();

            Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
            while (emailCur.getCount() > 0 && emailCur.moveToNext()) {
                String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                emails.add(email);
            }
            if (emailCur != null) emailCur.close();

            // With several numbers the dialog preselects the first one, and the e-mail choice is
            // deferred to the dialog's OK button.
            if (phones.size() > 1) {
                phonePickerShown = true;
                showPicker(SelectContactActivity.this, phones, getString(R.string.select_phone), true);

            } else {
                // With no numbers the phone extra becomes an empty string rather than null. For
                // example, one number and no addresses gives that number and an empty e-mail, and
                // no dialog is shown.
                contactPhone = phones.size() > 0 ? phones.get(0) : "";

                if (emails.size() > 1) {
                    emailPickerShown = true;
                    showPicker(SelectContactActivity.this, emails, getString(R.string.select_email), false);
                } else {
                    contactEmail = emails.size() > 0 ? emails.get(0) : "";
                }
            }

            // Closes the contacts cursor opened by loadContacts.
            if (cursor != null) cursor.close();

            // When a dialog is open, finishing is left to its OK button.
            if (!phonePickerShown && !emailPickerShown) {
                finishWithSelection(SelectContactActivity.this);
            }
        }
    };

    final class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        protected final void onPreExecute() {
            super.onPreExecute();
            // Skips the progress dialog if the activity is already finishing.
            if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        protected final Void doInBackground(Void[] voids) {
            loadContacts(SelectContactActivity.this);
            return null;
        }

        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // An empty result leaves the RecyclerView without an adapter, so the screen shows no
            // rows.
            if (contacts.size() > 0) {
                ContactsAdapter adapter = new ContactsAdapter(contacts, selectionListener);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Assigns the first entry before the dialog opens, so pressing OK without tapping an item
     * still returns a value. The OK handler may call this again for the e-mail list, which chains
     * the phone dialog into the e-mail dialog.
     */
    static void showPicker(final SelectContactActivity activity, final ArrayList<String> list, String title, final boolean isPhone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        if (isPhone) {
            activity.contactPhone = list.get(0);
        } else {
            activity.contactEmail = list.get(0);
        }
        builder.setSingleChoiceItems(list.toArray(new String[]{}), 0, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialog, int which) {
                // Reads the checked position from the dialog's list view to pick the matching
                // entry.
                int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                if (isPhone) {
                    activity.contactPhone = list.get(selectedIndex);
                } else {
                    activity.contactEmail = list.get(selectedIndex);
                }
            }
        });

        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialog, int which) {

                // An empty e-mail means the phone dialog was just confirmed, since the listener
                // reset contactEmail to null. After the e-mail dialog picked a non-empty address,
                // this goes straight to finishing.
                if (TextUtils.isEmpty(activity.contactEmail)) {
                    if (activity.emails.size() > 1) {
                        activity.emailPickerShown = true;
                        showPicker(activity, activity.emails, activity.getString(R.string.select_email), false);
                    } else {
                        // Zero or one address needs no second dialog, so the result is sent at
                        // once.
                        activity.contactEmail = activity.emails.size() > 0 ? activity.emails.get(0) : "";
                        finishWithSelection(activity);
                    }
                } else {
                    finishWithSelection(activity);
                }
            }
        });
        // Cancel only closes the dialog; the activity stays open, so the user can tap another
        // contact, which resets all choices.
        builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog can only be closed through its buttons, not by touching outside or pressing
        // back.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The caller reads the result from the extras "contact_name", "contact_phone" and
     * "contact_email".
     */
    static void finishWithSelection(SelectContactActivity activity) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("contact_name", activity.contactName);
        resultIntent.putExtra("contact_phone", activity.contactPhone);
        resultIntent.putExtra("contact_email", activity.contactEmail);
        activity.setResult(RESULT_OK, resultIntent);
        activity.finish();
    }

    /**
     * Runs on the background thread and replaces activity.contacts, which onPostExecute then reads
     * on the main thread.
     */
    static void loadContacts(SelectContactActivity activity) {

        ContentResolver cr = activity.getContentResolver();
        // Sorting on UPPER of the display name makes the order case-insensitive.
        activity.cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
        activity.contacts = new ArrayList<>();
        if (activity.cursor != null && activity.cursor.getCount() > 0) {
            while (activity.cursor.moveToNext()) {

                activity.handler.post(new Runnable() {
                    public final void run() {

                    }
                });
                String id = activity.cursor.getString(activity.cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = activity.cursor.getString(activity.cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // HAS_PHONE_NUMBER is read as a string and parsed; a value above zero means the
                // contact has at least one number.
                if (Integer.parseInt(activity.cursor.getString(activity.cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    activity.contacts.add(activity.new ContactEntry(id, name));

                } else {
                    // Contacts without a phone number are listed only if they have an e-mail address
                    try {
                        Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Email.DATA1},
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{id}, null);

                        // Only checks that at least one e-mail row exists; the address itself is
                        // loaded later on selection.
                        if (emailCur != null && emailCur.getCount() > 0 && emailCur.moveToNext()) {
                            activity.contacts.add(activity.new ContactEntry(id, name));
                        }
                        if (emailCur != null) emailCur.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
