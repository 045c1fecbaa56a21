/*
 * Collects a referral form and posts it to the server through RestService. The form has name,
 * phone, email and address inputs, plus five choices picked from string arrays that onAttach
 * loads. onClick sends each tap to one of three flows: contact import, one of five picker dialogs,
 * or submit. Picker dialogs and the free-text dialog write the chosen value both into a String
 * field and onto its TextView, and submit validates those fields in a fixed order. Contact import
 * first handles the READ_CONTACTS permission, then fills the text inputs in onActivityResult. The
 * MyCallback built at submit reports back through onSuccess, which resets the whole form, or
 * onFailure, which shows the error and clears only the text values.
 */
package unnamed;

import activity.userprofile.MainActivity;
import activity.userprofile.SelectContactActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rewardz.knrewards.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import utils.AppController;

/**
 * As the RestCallback, this fragment receives the outcome of the referral request started in
 * onClick, because it passes itself into the MyCallback it builds there.
 */
public final class ReferralFragment extends Fragment implements View.OnClickListener, RestCallback {

    /**
     * Request code shared by both READ_CONTACTS permission requests and by the app settings page;
     * onRequestPermissionsResult acts only when the incoming code equals this value.
     */
    private final int requestCode = 101;
    private TextInputEditText fullNameInput;
    private TextInputEditText contactNumberInput;
    private TextInputEditText emailInput;
    private TextInputEditText addressInput;
    private TextView citizenshipView;
    private TextView positionView;
    private TextView academicQualificationView;
    private TextView childQualificationView;
    private TextView currentlyPursuingView;
    /**
     * Values sent on submit. The four text values are re-read from their inputs on each submit,
     * while the five choice values are set only by the dialogs; null and "" both count as not
     * chosen and fail validation.
     */
    private String fullName;
    private String phone;
    private String email;
    private String address;
    private String citizenship;
    private String position;
    private String highestQualification;
    private String earlyChildhoodQualification;
    private String currentlyPursuing;
    /**
     * Preferences keyed by permission name. Its READ_CONTACTS flag records that contact access has
     * already been asked for once, and that flag decides whether a later denial leads to the
     * settings dialog.
     */
    private SharedPreferences preferences;
    /**
     * Option arrays loaded once in onAttach; each picker dialog shows its array and indexes it by
     * the checked list position.
     */
    private String[] citizenshipOptions;
    private String[] positionOptions;
    private String[] academicQualificationOptions;
    private String[] childQualificationOptions;
    private String[] currentlyPursuingOptions;
    /**
     * Host context kept for dialogs, resources and preferences; the casts to Activity,
     * FragmentActivity and MainActivity elsewhere need the host to be a MainActivity.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Loading the arrays here, before onCreateView, ensures the picker dialogs opened from
        // that view always have their options.
        citizenshipOptions = context.getResources().getStringArray(R.array.citizenship_array);
        positionOptions = context.getResources().getStringArray(R.array.position_array);
        academicQualificationOptions = context.getResources().getStringArray(R.array.highest_academic_qualification_array);
        childQualificationOptions = context.getResources().getStringArray(R.array.highest_early_childhood_education_arry);
        currentlyPursuingOptions = context.getResources().getStringArray(R.array.currently_pursuing_arry);
        preferences = context.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_ntuc_referral, container, false);

        ImageView ivImportContact = (ImageView) view.findViewById(R.id.ivImportContact);
        ivImportContact.setOnClickListener(this);
        Button submitReferral = (Button) view.findViewById(R.id.btn_submit);
        submitReferral.setOnClickListener(this);

        // The theme colour is applied to the title bar and submit button only when non-empty,
        // since Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        String primaryColor = AppSettings.getInstance(context).getThemeColor();
        if (!primaryColor.isEmpty()) {
            final RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(Color.parseColor(primaryColor));
            submitReferral.setBackgroundColor(Color.parseColor(primaryColor));
        }

        fullNameInput = (TextInputEditText) view.findViewById(R.id.ed_full_name);
        TextInputLayout tilFullName = (TextInputLayout) view.findViewById(R.id.tilFullName);
        // Appends the as_per_nric string in parentheses to the hint already set in the layout,
        // giving "<layout hint> (<as_per_nric text>)".
        String fullNameInputHint = String.format("%s (%s)", tilFullName.getHint(),
                getString(R.string.as_per_nric));
        tilFullName.setHint(fullNameInputHint);

        contactNumberInput = (TextInputEditText) view.findViewById(R.id.ed_contact_number);
        emailInput = (TextInputEditText) view.findViewById(R.id.ed_email);
        TextInputLayout tilEmail = (TextInputLayout) view.findViewById(R.id.tilEmail);

        String optional = getString(R.string.optional);
        if ("com.rewardz.knrewards".equals("sg.rewardz.busybees")) {

            tilEmail.setHint(String.format("%s", tilEmail.getHint()));
        } else {

            tilEmail.setHint(String.format("%s (%s)", tilEmail.getHint(), optional));
        }

        addressInput = (TextInputEditText) view.findViewById(R.id.ed_residential_address);
        TextInputLayout tilResidentialAddress = (TextInputLayout) view.findViewById(R.id.tilResidentialAddress);
        // Address is not validated on submit, so its hint gets the optional suffix in the same
        // "hint (optional)" form.
        String addressHint = String.format("%s (%s)", tilResidentialAddress.getHint(), getString(R.string.optional));
        tilResidentialAddress.setHint(addressHint);

        // Each picker can be opened by tapping either its TextView or the ImageView beside it;
        // onClick maps both ids to the same dialog.
        citizenshipView = (TextView) view.findViewById(R.id.tvCitizenship);
        citizenshipView.setOnClickListener(this);

        positionView = (TextView) view.findViewById(R.id.tvPosition);
        positionView.setOnClickListener(this);

        academicQualificationView = (TextView) view.findViewById(R.id.tvHighestAcademicQualification);
        academicQualificationView.setOnClickListener(this);

        childQualificationView = (TextView) view.findViewById(R.id.tvHighestChildQualification);
        childQualificationView.setOnClickListener(this);

        currentlyPursuingView = (TextView) view.findViewById(R.id.tvCurrentPersuing);
        currentlyPursuingView.setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.ivCitizenship)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.ivPosition)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.ivHighestAcademicQualification)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.ivHighestChildQualification)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.ivCurrentPersuing)).setOnClickListener(this);

        // The menu panel opens the navigation drawer through the MainActivity singleton, not
        // through this fragment's host reference.
        view.findViewById(R.id.menupanel).setOnClickListener(v -> MainActivity.getInstance().openDrawer());

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 5 is the request code used by launchContactPicker. The settings page started with
        // requestCode returns 101 and is not handled here. A picker that ends without a result
        // gives no intent.
        if (requestCode == 5 && intent != null && intent.getExtras() != null) {

            // A contact name with no Latin letter, or no name, is replaced by a single space. For
            // example "12345" becomes " ", which trims to "" on submit and triggers the full-name
            // error.
            boolean matchFound = intent.getStringExtra("contact_name") != null && intent.getStringExtra("contact_name").matches(".*[a-zA-Z].*");
            if (matchFound) {
                fullNameInput.setText(intent.getStringExtra("contact_name"));
            } else {
                fullNameInput.setText(" ");
            }

            // Phone and email are overwritten even when the picker sent no such extra;
            // TextView.setText(null) shows empty text, so a missing extra clears that input.
            contactNumberInput.setText(intent.getStringExtra("contact_phone"));
            emailInput.setText(intent.getStringExtra("contact_email"));
        }
    }

    /**
     * Started on the host activity with request code 5, which is the only code onActivityResult
     * handles.
     */
    private void launchContactPicker() {
        Intent contactPicker = new Intent(context, SelectContactActivity.class);
        FragmentActivity activity = (FragmentActivity) context;
        activity.startActivityForResult(contactPicker, 5);
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {

        AppController.showMessage((Activity) context, android.R.color.holo_blue_bright,
                getString(R.string.message), getString(R.string.thank_referral_submission));

        fullNameInput.setText("");
        contactNumberInput.setText("");
        emailInput.setText("");
        addressInput.setText("");

        citizenshipView.setText("");
        citizenshipView.setHint(R.string.citizenship);

        positionView.setText("");
        positionView.setHint(R.string.position);

        academicQualificationView.setText("");
        academicQualificationView.setHint(R.string.highest_academic_qualification);

        childQualificationView.setText("");
        childQualificationView.setHint(R.string.highest_early_childhood_qualification);

        childQualificationView.setHint(childQualificationView.getHint());

        currentlyPursuingView.setText("");
        currentlyPursuingView.setHint(R.string.currently_pursuing);

        fullName = null;
        email = null;
        phone = null;
        address = null;
        citizenship = null;
        position = null;
        highestQualification = null;
        earlyChildhoodQualification = null;
        currentlyPursuing = null;
    }

    @Override
    public void onClick(View v) {

        // Cleared by the first failing check; because the checks form a single else-if chain, a
        // tap shows at most one error message.
        boolean canProceed = true;

        switch (v.getId()) {

            case R.id.ivImportContact:
                // Before Android M, permissions are granted at install time, so the picker opens
                // without any check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    int permissionCheck = ContextCompat
                            .checkSelfPermission(context, Manifest.permission.READ_CONTACTS);

                    // Three routes when access is not held: an explanation dialog if the system
                    // asks for a rationale, a go-to-settings dialog if the flag shows access was
                    // asked for before, and otherwise a direct request.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat
                                .shouldShowRequestPermissionRationale((MainActivity) context, Manifest.permission.READ_CONTACTS)) {

                            AlertDialog.Builder b = new AlertDialog.Builder(context);
                            b.setTitle(R.string.need_permission);
                            b.setMessage(R.string.app_need_contact_permission);
                            b.setPositiveButton("Grant",
                                    (dialog, which) -> requestContactPermission(dialog, which));
                            b.setNegativeButton("Cancel", (dialog, which) -> cancelDialog(dialog, which));
                            b.show();
                        } else {

                            if (preferences
                                    .getBoolean(Manifest.permission.READ_CONTACTS, false)) {
                                AlertDialog.Builder b = new AlertDialog.Builder(context);
                                b.setTitle((getString(R.string.need_permission)));
                                b.setMessage(getString(R.string.app_need_contact_permission));
                                b.setPositiveButton(R.string.grant,
                                        (dialog, which) -> openAppSettings(dialog, which));
                                b.setNegativeButton(getString(R.string.cancel),
                                        (dialog, which) -> cancelContactDialog(dialog, which));
                                b.show();
                            } else {

                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                            }
                        }

                        // The flag is set after whichever route ran. The first tap therefore
                        // requests directly, and a later tap with no rationale (the user chose
                        // never to be asked) goes to the settings dialog.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(Manifest.permission.READ_CONTACTS, true);
                        editor.apply();

                    } else {

                        // Access already held, so the picker opens at once.
                        launchContactPicker();
                    }
                } else {

                    launchContactPicker();
                }
                break;

            case R.id.ivCitizenship:
            case R.id.tvCitizenship:
                showCitizenshipDialog();
                break;

            case R.id.ivPosition:
            case R.id.tvPosition:
                showPositionDialog();
                break;

            case R.id.ivHighestAcademicQualification:
            case R.id.tvHighestAcademicQualification:
                showAcademicQualificationDialog();
                break;

            case R.id.ivHighestChildQualification:
            case R.id.tvHighestChildQualification:
                showChildQualificationDialog();
                break;

            case R.id.ivCurrentPersuing:
            case R.id.tvCurrentPersuing:
                showCurrentlyPursuingDialog();
                break;

            case R.id.btn_submit:
                // Text inputs are trimmed before the checks, so a name of only spaces, such as the
                // " " set by onActivityResult, fails as empty.
                fullName = fullNameInput.getText().toString().trim();
                phone = contactNumberInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                address = addressInput.getText().toString().trim();

                // Check order: name, phone, phone format, required email, email format, then
                // citizenship, position, academic, early-childhood and currently-pursuing, each
                // first for empty and then for equal to its placeholder label.
                if (TextUtils.isEmpty(fullName)) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.enter_referral_full_name));
                    canProceed = false;
                } else if (TextUtils.isEmpty(phone)) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.enter_referral_contact_number));
                    canProceed = false;
                } else if (!Constants.isValidMobileNumber(phone)) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.enter_valid_mobile_number));
                    canProceed = false;
                } else if ("com.rewardz.knrewards".equals("sg.rewardz.busybees") && TextUtils.isEmpty(email)) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.enter_email_id));
                    canProceed = false;
                } else if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.enter_valid_email));
                    canProceed = false;
                } else if (TextUtils.isEmpty(citizenship)) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.select_citizenship));
                    canProceed = false;
                } else if (TextUtils.isEmpty(position)) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.select_position));
                    canProceed = false;
                } else if (!TextUtils.isEmpty(position) && position.equalsIgnoreCase(context
                        .getString(R.string.position))) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.specify_position));
                    canProceed = false;
                } else if (TextUtils.isEmpty(highestQualification)) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.select_highest_qualification));
                    canProceed = false;
                } else if (highestQualification != null && highestQualification
                        .equalsIgnoreCase(context
                                .getString(R.string.highest_academic_qualification))) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.specify_highest_qualification));
                    canProceed = false;
                } else if (TextUtils.isEmpty(earlyChildhoodQualification)) {
                    // An empty early-childhood value shows the same "specify" message as a value
                    // equal to its placeholder.
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.specify_highest_early_childhood_qualification));
                    canProceed = false;
                } else if (earlyChildhoodQualification != null && earlyChildhoodQualification
                        .equalsIgnoreCase(context
                                .getString(R.string.highest_early_childhood_qualification))) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.specify_highest_early_childhood_qualification));
                    canProceed = false;
                } else if (TextUtils.isEmpty(currentlyPursuing)) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.specify_your_currently_persuing));
                    canProceed = false;
                } else if (currentlyPursuing != null && currentlyPursuing.equalsIgnoreCase(context
                        .getString(R.string.currently_pursuing))) {
                    AppController
                            .showMessage((FragmentActivity) context, android.R.color.holo_red_dark,
                                    getString(R.string.error),
                                    getString(R.string.specify_your_currently_persuing));
                    canProceed = false;
                }

                if (canProceed) {

                    // Reached only when every check passed. message_type is fixed, and each value
                    // is added under its own key.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("message_type", "employee_referral");

                    // Locale.ENGLISH keeps the yyyy-MM-dd date in ASCII digits whatever the device
                    // locale is; the date is the device's current local date.
                    String date = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH).format(new Date());

                    params.put("date", date);

                    // Each key is added only when its value is non-null and non-empty. After
                    // validation this can leave out only email and address.
                    if (phone != null && !phone.isEmpty()) {
                        params.put("phone", phone);
                    }

                    if (email != null && !email.isEmpty()) {
                        params.put("email", email);
                    }

                    if (fullName != null && !fullName.isEmpty()) {
                        params.put("full_name", fullName);
                    }

                    if (position != null && !position.isEmpty()) {
                        params.put("position", position);
                    }

                    if (address != null && !address.isEmpty()) {
                        params.put("address", address);
                    }

                    if (earlyChildhoodQualification != null && !earlyChildhoodQualification
                            .isEmpty()) {
                        params.put("early_qualification_attained", earlyChildhoodQualification);
                    }

                    if (currentlyPursuing != null && !currentlyPursuing.isEmpty()) {
                        params.put("currently_pursuing", currentlyPursuing);
                    }

                    if (citizenship != null && !citizenship.isEmpty()) {
                        params.put("citizenship", citizenship);
                    }

                    if (highestQualification != null && !highestQualification.isEmpty()) {
                        params.put("highest_qualification", highestQualification);
                    }

                    // With no network the request is not sent, and the entered values stay in the
                    // form for another try.
                    if (AppController.isNetworkAvailable()) {

                        // MyCallback shows the "Sending data...." text and, when the call ends,
                        // calls this fragment's onSuccess or onFailure with RequestType
                        // NTUC_REFERRAL.
                        RestService.getInstance(context).referSomeone(AppController.getInstance().getToken(),
                                params, new MyCallback<>(context, this, true,
                                        "Sending data....", Constants.RequestType.NTUC_REFERRAL));
                    } else {
                        AppController.showMessage((Activity) context,
                                android.R.color.holo_red_light, "Error", "No Internet Connection");
                    }
                }
                break;

            default:
                break;
        }
    }

    private void showCitizenshipDialog() {

        // Index 0 is preselected, so the list always has a checked position when OK is pressed;
        // the value changes only on OK.
        new AlertDialog.Builder(context).setTitle(R.string.select_your_citizenship)
                .setSingleChoiceItems(citizenshipOptions, 0, null)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        // The list view can still be read after dismiss, so the checked index is
                        // taken from it after the dialog closes.
                        int selectedPosition = ((AlertDialog) dialog).getListView()
                                .getCheckedItemPosition();
                        // Citizenship has no free-text option; the chosen array entry is stored
                        // and shown as it is.
                        citizenship = citizenshipOptions[selectedPosition];
                        citizenshipView.setText(citizenship);
                    }
                })
                .show();
    }

    private void showPositionDialog() {

        new AlertDialog.Builder(context).setTitle(R.string.select_your_position)
                .setSingleChoiceItems(positionOptions, 0, null)
                .setPositiveButton(R.string.okay,
                        (dialog, which) -> onPositionSelected(dialog, which))
                .show();
    }

    /**
     * OK handler for the position picker. The last array entry opens free-text entry instead of
     * being stored.
     */
    private void onPositionSelected(DialogInterface dialog, int which) {

        dialog.dismiss();
        int selectedPosition = ((AlertDialog) dialog).getListView()
                .getCheckedItemPosition();

        // The match is by string, ignoring case. For a four-entry array, choosing index 3 matches
        // the last entry and opens the text dialog, as would any other entry whose text equals it.
        if (positionOptions[selectedPosition]
                .equalsIgnoreCase(positionOptions[positionOptions.length - 1])) {
            // Position is blanked before the text dialog opens. Cancel then restores it from
            // positionView's text, and OK stores the typed text; until either happens, submit sees
            // an empty position.
            position = "";
            String error_message = getString(R.string.specify_your_position);
            String hint = getString(R.string.position);
            // Field index 0 tells showTextInputDialog and restoreFieldValue to write back to
            // position.
            showTextInputDialog(error_message, positionView, hint, 0);
        } else {
            position = positionOptions[selectedPosition];
            positionView.setText(position);
        }
    }

    private void showAcademicQualificationDialog() {

        new AlertDialog.Builder(context)
                .setTitle(R.string.select_your_highest_acdemic_qualification)
                .setSingleChoiceItems(academicQualificationOptions, 0, null)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        int selectedPosition = ((AlertDialog) dialog).getListView()
                                .getCheckedItemPosition();

                        // Unlike position, the free-text option here is found by comparing with
                        // the others string, not by array position.
                        if (academicQualificationOptions[selectedPosition]
                                .equalsIgnoreCase(getString(R.string.others))) {
                            highestQualification = "";
                            String error_message = getString(
                                    R.string.specify_your_highest_academic_qualification);
                            String hint = getString(R.string.highest_academic_qualification);
                            showTextInputDialog(error_message, academicQualificationView,
                                    hint, 1);
                        } else {
                            highestQualification = academicQualificationOptions[selectedPosition];
                            academicQualificationView.setText(highestQualification);
                        }
                    }
                })
                .show();
    }

    private void showChildQualificationDialog() {

        new AlertDialog.Builder(context)
                .setTitle(R.string.select_your_highest_childhood_qualification)
                .setSingleChoiceItems(childQualificationOptions, 0, null)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        int selectedPosition = ((AlertDialog) dialog).getListView()
                                .getCheckedItemPosition();

                        if (childQualificationOptions[selectedPosition]
                                .equalsIgnoreCase(getString(R.string.others))) {
                            // Same blank-then-free-text flow as position, using field index 2 for
                            // the early-childhood value.
                            earlyChildhoodQualification = "";
                            String error_message = getString(R.string.specify_highest_early_childhood_qualification);
                            String hint = getString(R.string.highest_early_childhood_qualification);
                            showTextInputDialog(error_message, childQualificationView, hint, 2);
                        } else {
                            earlyChildhoodQualification = childQualificationOptions[selectedPosition];
                            childQualificationView.setText(earlyChildhoodQualification);
                        }
                    }
                })
                .show();
    }

    private void showCurrentlyPursuingDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_currently_persuing)
                .setSingleChoiceItems(currentlyPursuingOptions, 0, null)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        int selectedPosition = ((AlertDialog) dialog).getListView()
                                .getCheckedItemPosition();
                        if (currentlyPursuingOptions[selectedPosition]
                                .equalsIgnoreCase(getString(R.string.others))) {
                            // Same flow, using field index 3 for the currently-pursuing value.
                            currentlyPursuing = "";
                            String error_message = getString(
                                    R.string.specify_your_currently_persuing);
                            String hint = getString(R.string.currently_pursuing);
                            showTextInputDialog(error_message, currentlyPursuingView, hint, 3);
                        } else {
                            currentlyPursuing = currentlyPursuingOptions[selectedPosition];
                            currentlyPursuingView.setText(currentlyPursuing);
                        }
                    }
                })
                .show();
    }

    /**
     * Grant in the explanation dialog asks for READ_CONTACTS again with the shared request code.
     */
    private void requestContactPermission(DialogInterface dialog, int which) {
        dialog.cancel();
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    private void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Opens this app's details page in system settings. Its result returns with code 101, which
     * onActivityResult does not handle, so after granting access the user must tap import again.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
        Toast.makeText(getActivity(), R.string.permission_grant_contact, Toast.LENGTH_LONG)
                .show();
    }

    private void cancelContactDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is counted as granted only if every entry in grantResults is granted. An
        // empty array, which can come from a cancelled request, leaves it false.
        if (requestCode == this.requestCode) {

            boolean permissionGranted = false;

            for (int result : grantResults) {

                if (result == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    permissionGranted = false;
                    break;
                }
            }

            if (permissionGranted) {

                // Access was just granted, so the picker opens without another tap.
                launchContactPicker();

            } else {

                // A rationale means the user denied access but can still be asked, so the
                // explanation dialog offers another request; otherwise the user is told access
                // could not be obtained.
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(((MainActivity) context), Manifest.permission.READ_CONTACTS)) {

                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setTitle(getString(R.string.need_permission));
                    b.setMessage(getString(R.string.app_need_contact_permission));
                    b.setPositiveButton(getString(R.string.grant),
                            (dialog, which) -> requestContactPermissionAgain(dialog, which));
                    b.setNegativeButton(getString(R.string.cancel),
                            (dialog, which) -> cancelPermissionDialog(dialog, which));
                    b.show();

                } else {
                    Toast.makeText(getActivity(),
                            R.string.unable_to_get_permission, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void requestContactPermissionAgain(DialogInterface dialog, int which) {
        dialog.cancel();
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    private void cancelPermissionDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // Uses the throwable's localized message, or the something_went_wrong string when that
        // message is null or empty.
        String response = TextUtils.isEmpty(t.getLocalizedMessage()) ? getString(R.string.something_went_wrong) : t.getLocalizedMessage();
        try {
            // The failure message is parsed as JSON. A message that is not JSON (a network error
            // such as a timeout) is shown as it is in the catch block.
            JSONObject json = new JSONObject(response);
            // When the message is a JSON object with an email key, only that key's value is shown.
            if (json.has("email")) {
                AppController.showMessage((Activity) context,
                        android.R.color.holo_red_light, "Error", json.getString("email"));
            } else {
                AppController.showMessage((Activity) context,
                        android.R.color.holo_red_light, "Error", response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppController.showMessage((Activity) context,
                    android.R.color.holo_red_light, "Error", response);
        }

        // The text state is cleared; the inputs are read again on submit. The picker choices
        // stay, as the pickers still show them.
        fullName = null;
        email = null;
        phone = null;
        address = null;
    }


    // field selects the field to fill: 0 position, 1 academic qualification,
    // 2 early childhood qualification, 3 currently pursuing
    private void showTextInputDialog(final String error_message, final TextView textView,
            final String hint, final int field) {
        // Builds a free-text dialog: a single-line EditText with a left margin inside a
        // FrameLayout, and non-cancellable, so it closes only through OK with valid text or
        // through Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText textInput = new EditText(getActivity());
        textInput.setSingleLine();
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_16dp);
        textInput.setLayoutParams(params);
        container.addView(textInput);
        builder.setMessage(error_message);
        builder.setView(container);
        // This positive listener is a placeholder. The real handler is set on the button in
        // onShow, which replaces AlertDialog's automatic dismiss so the dialog stays open when the
        // input is rejected.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> ignoreDialogClick(dialog, which));
        // Cancel calls restoreFieldValue with isOptional false, so the picker's hint is reset
        // without a suffix and its value is taken back from the TextView.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> restoreFieldValue(textView, hint, false, field, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String userInput = textInput.getText().toString().trim();
                        // Rejects empty text and text equal to the hint, ignoring case. The error
                        // is shown on the input and the keyboard is hidden so the error can be
                        // seen.
                        if (userInput.equalsIgnoreCase(hint) || TextUtils.isEmpty(userInput)) {
                            textInput.setError(error_message);
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        } else {
                            // On valid input, the TextView shows the text and the field chosen by
                            // the index is set. An index outside 0 to 3 updates only the TextView.
                            textView.setText(userInput);
                            dialog.dismiss();

                            switch (field) {
                                case 0:
                                    position = userInput;

                                    break;
                                case 1:
                                    highestQualification = userInput;
                                    break;
                                case 2:
                                    earlyChildhoodQualification = userInput;
                                    break;
                                case 3:
                                    currentlyPursuing = userInput;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Puts back the picker's previous value from its TextView. If position was "X" before the last
     * entry was chosen, it was blanked to "" and Cancel makes it "X" again; with nothing shown it
     * stays "" and fails validation.
     */
    private void restoreFieldValue(TextView textView, String hint, boolean isOptional, int field, DialogInterface dialog, int which) {
        textView.setHint(hint);
        // When isOptional is true, the optional suffix is appended to the hint, in the same "hint
        // (optional)" form used in onCreateView.
        if (isOptional) {
            String optional = getString(R.string.optional);
            String addressHint = String.format("%s (%s)", textView.getHint(), optional);
            textView.setHint(addressHint);
        }

        switch (field) {
            case 0:
                position = positionView.getText().toString();
                break;
            case 1:
                highestQualification = academicQualificationView.getText().toString();
                break;
            case 2:
                earlyChildhoodQualification = childQualificationView.getText().toString();
                break;
            case 3:
                currentlyPursuing = currentlyPursuingView.getText().toString();
                break;
            default:
                break;
        }
    }

    /**
     * Intentionally empty: the positive button's real behaviour is set in showTextInputDialog's
     * onShow listener.
     */
    private void ignoreDialogClick(DialogInterface dialog, int which) {
    }

}
