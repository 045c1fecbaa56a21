/*
 * Runs the self-registration screen. On creation it requests the company list, and the company
 * picker then requests the branches of the chosen company; each reply lands in onSuccess and fills
 * the list that the pickers read. The sign-up button checks the fields in a fixed order, shows the
 * first failure, and posts a registration with the chosen company and branch slugs. After a
 * successful registration it logs in three seconds later with the same email and password. The
 * login reply is stored in the AppSettings session and chooses between a change-password prompt,
 * the OTP screen and device registration.
 */
package activity.luxottica;

import activity.userprofile.ChangePassword;
import activity.userprofile.LoginBaseActivity;
import activity.userprofile.OtpLogin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;
import unnamed.AppSettings;
import unnamed.BranchListResponse;
import unnamed.CompanyListResponse;

import utils.AppController;

/**
 * Serves as the click listener for every tappable view and as the RestCallback for every request
 * it makes, so replies are told apart only by their RequestType.
 */
public class SignUpActivity extends LoginBaseActivity implements View.OnClickListener, RestCallback {

    /**
     * Set from the trimmed email field when sign-up is pressed; reused later as the login username
     * and passed to the OTP screen.
     */
    String email;
    /**
     * Holds the confirm-password text, not the first password field; it is sent at registration
     * and at login, which works because validation requires both fields to be equal.
     */
    String password;
    private TextInputEditText firstNameInput, lastNameInput, emailInput, passwordInput, confirmPasswordInput, registrationCodeInput;
    private TextView companyNameView, branchNameView;
    /**
     * Null until the company-list request succeeds; while it is null or empty the company picker
     * shows a not-found alert instead of a dialog.
     */
    private List<CompanyListResponse.Company> companyList;
    /**
     * Cleared whenever a company is chosen and refilled by the branch-list reply, so the branch
     * picker only offers the current company's branches.
     */
    private List<BranchListResponse.Department> branchList;
    /**
     * companySlug and branchSlug are set only by the pickers' OK buttons and sent as organization
     * and department; connectedTracker is copied from the login reply for the OTP screen.
     */
    private String firstName, lastName, passwordText, registrationCode, companySlug, branchSlug, connectedTracker;
    /**
     * Session store written from the login reply and read back when the change-password dialog is
     * cancelled.
     */
    AppSettings sessionManager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_signup);

        // Created before any request is made, so the LOGIN branch of onSuccess always has a store
        // to write to.
        sessionManager = new AppSettings(this);

        // Initialize views.
        firstNameInput = findViewById(R.id.etFirstName);
        lastNameInput = findViewById(R.id.etLastName);
        emailInput = findViewById(R.id.etEmail);
        passwordInput = findViewById(R.id.etPassword);
        confirmPasswordInput = findViewById(R.id.etConfirmPassword);
        registrationCodeInput = findViewById(R.id.etRegistrationCode);

        companyNameView = findViewById(R.id.tvCompanyName);
        companyNameView.setOnClickListener(this);

        branchNameView = findViewById(R.id.tvBranchName);
        branchNameView.setOnClickListener(this);

        findViewById(R.id.tvSignUpDone).setOnClickListener(this);

        TextView companyLabel = findViewById(R.id.tvCompanyLabel);
        companyLabel.setOnClickListener(this);

        TextView branchLabel = findViewById(R.id.tvBranchLabel);
        branchLabel.setOnClickListener(this);

        // Compares two fixed application-ID strings; with the values shown they differ, so this
        // check and every later check of the same form take the company/branch wording and request
        // values.
        if ("com.rewardz.knrewards".equals("sg.rewardz.oakley.loyalty.program")) {
            // For the country/store variant, use the country and store labels.
            companyLabel.setText(getString(R.string.country));
            branchLabel.setText(getString(R.string.store));
        }

        findViewById(R.id.ivDropDownCompany).setOnClickListener(this);
        findViewById(R.id.ivDropDownBranch).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        String message = getString(R.string.loading_company);
        // The app name sent with the company-list request depends on whether the configured base
        // URL equals the development server address, compared without regard to case.
        String appName = AppController.getInstance().getBaseUrl().equalsIgnoreCase("https://dev-server.example/") ? "skor" : "luxottica";

        if ("com.rewardz.knrewards".equals("sg.rewardz.oakley.loyalty.program")) {
            // For the country/store variant, load the list of countries.
            appName = "luxottica-eu";
            message = getString(R.string.loading_countries);
        }

        // Make call to get the list of companies.
        RestService.getInstance(this).getCompanyList(AppController.getInstance().getAuthorizationHeader(), appName,
                new MyCallback<>(this, this, true, message,
                        RequestType.GET_COMPANY_LIST));
    }

    /**
     * The arrow icon, the label and the name text of a picker all open the same picker, so the
     * whole row acts as one target.
     */
    @Override
    public void onClick(View view) {
        String errorMessage;
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivDropDownCompany:
            case R.id.tvCompanyLabel:
            case R.id.tvCompanyName:
                // If any of the views related to company dropdown picker is clicked, show the picker.
                showCompanyPicker(companyList);
                break;
            case R.id.ivDropDownBranch:
            case R.id.tvBranchLabel:
            case R.id.tvBranchName:
                // If any of the views related to branch dropdown picker is clicked, show the picker.
                showBranchPicker(branchList);
                break;
            // Validation is one else-if chain, so only the first failing rule shows an alert, and
            // mValid becomes 1 only when every rule passes. A company or branch counts as missing
            // while its view still shows the select text. The last name is read but never checked,
            // so an empty last name is sent as an empty string.
            case R.id.tvSignUpDone:
                // If the sign up button is clicked, check for validations.
                int mValid = 0;

                firstName = firstNameInput.getText().toString().trim();
                lastName = lastNameInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                passwordText = passwordInput.getText().toString().trim();
                // The confirm field goes into password and the first password field into
                // passwordText; the chain below compares the two.
                password = confirmPasswordInput.getText().toString().trim();
                registrationCode = registrationCodeInput.getText().toString().trim();

                if (TextUtils.isEmpty(firstName)) {
                    // Check for empty first name.

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_first_name));
                } else if (TextUtils.isEmpty(email)) {
                    // Check for empty email id.

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_email_id));
                } else if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // Check for valid email.

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_valid_email));
                } else if (companyNameView.getText().toString().trim().equalsIgnoreCase(getString(R.string.select))) {
                    // Check for selected company

                    if ("com.rewardz.knrewards".equals("sg.rewardz.oakley.loyalty.program")) {
                        // For the country/store variant, ask for the country.
                        errorMessage = getString(R.string.select_your_country);
                    } else {
                        errorMessage = getString(R.string.select_your_company);
                    }

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), errorMessage);
                } else if (branchNameView.getText().toString().trim().equalsIgnoreCase(getString(R.string.select))) {
                    // Check for selected branch.

                    if ("com.rewardz.knrewards".equals("sg.rewardz.oakley.loyalty.program")) {
                        errorMessage = getString(R.string.select_your_store);
                    } else {
                        errorMessage = getString(R.string.select_your_branch);
                    }

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), errorMessage);
                } else if (TextUtils.isEmpty(passwordText)) {
                    // Check for empty password.

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_password));
                } else if (passwordText.length() < 8) {
                    // Check for minimum length of password.

                    AppController.getInstance();
                    // The length check runs before the pattern, so the pattern's own minimum of 4
                    // never decides. Example: Pass1 stops here at 5 characters; password12 passes
                    // here but fails the next rule for lacking an uppercase letter; Passw0rd
                    // passes both.
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.password_eight_character));
                } else if (!Pattern.compile("^(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z])(?=\\S+$).{4,}$").matcher(passwordText).matches()) {
                    // Check for valid password.

                    AppController.getInstance();
                    // Each lookahead in the pattern requires a digit, an uppercase letter or a
                    // lowercase letter somewhere in the text, and the \S+ lookahead rejects
                    // whitespace; trimming already removed spaces at either end, so only inner
                    // spaces fail here.
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.password_digit_uppercase_lowercase));
                } else if (TextUtils.isEmpty(password)) {
                    // Check for empty confirm password.

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_confirm_password));
                } else if (!password.equals(passwordText)) {
                    // Check if both password fields match.

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.password_must_be_same));
                    // Also marks the confirm field itself, so the mismatch stays visible after the
                    // alert is dismissed.
                    confirmPasswordInput.setError(getString(R.string.password_must_be_same), null);
                } else if (TextUtils.isEmpty(registrationCode)) {
                    // Check empty registration code field.

                    AppController.getInstance();
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_registration_code));
                } else {
                    mValid = 1;
                }

                // Also reached after an alert, so the request goes out only when the chain reached
                // its final else.
                if (mValid != 0) {
                    // If everything is valid, request for registration.

                    HashMap<String, String> registerParams = new HashMap<>();
                    registerParams.put("first_name", firstName);
                    registerParams.put("last_name", lastName);
                    registerParams.put("email", email);
                    // password is the confirm text, which equals the first password field at this
                    // point.
                    registerParams.put("password", password);
                    registerParams.put("organization", companySlug);
                    registerParams.put("department", branchSlug);
                    registerParams.put("registration_code", registrationCode);

                    // The reply comes back to this activity's onSuccess or onFailure tagged
                    // RequestType.REGISTER.
                    RestService.getInstance(this).registerUser(AppController.getInstance().getAuthorizationHeader(), registerParams,
                            new MyCallback<>(this, this, true, getString(R.string.registering), RequestType.REGISTER));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a registration failure is shown to the user. Failed company, branch or login requests
     * are only printed, and the screen stays as it is, so the pickers keep reporting that they
     * have no entries.
     */
    @Override
    public void onFailure(Call call, Throwable th, RequestType requestType) {
        th.printStackTrace();
        String errorMessage;
        if (requestType == RequestType.REGISTER) {
            // Strips brackets and quotes from the server message, e.g. ["Email already exists"]
            // becomes Email already exists. A failure without a message shows the general error
            // text.
            errorMessage = (th.getLocalizedMessage() != null ? th.getLocalizedMessage() : getString(R.string.something_went_wrong)).replace("[", "").replace("]", "").replace("\"", "");
            AppController.getInstance();
            AppController.showAlert(this, true, getString(R.string.error), errorMessage);
        }
    }

    /**
     * Dispatches each reply by its RequestType. The list replies only store data, while REGISTER
     * and LOGIN move the flow on.
     */
    @Override
    public void onSuccess(Response response, RequestType requestType) {
        switch (requestType) {
            case REGISTER:
                AppController.getInstance();
                AppController.showAlert(this, false, getString(R.string.message), getString(R.string.thanks_for_sign_up));
                // The login runs 3000 ms later on a Handler bound to the current thread's Looper,
                // after the thanks message is shown; it reads the email and password fields
                // captured at sign-up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("username", email);
                        hashMap.put("password", password);

                        // Sends the login header instead of the authorization header that the
                        // other requests use; the reply returns here as LOGIN.
                        RestService.getInstance(SignUpActivity.this).login(AppController.getInstance().getLoginHeader(), hashMap,
                                new MyCallback<>(SignUpActivity.this, SignUpActivity.this, true,
                                        SignUpActivity.this.getString(R.string.loggin_in), RequestType.LOGIN));
                    }
                }, 3000);
                break;
            case GET_COMPANY_LIST:
                // The cast expects the company-list call to yield a CompanyListResponse body; only
                // its results list is kept.
                companyList = ((CompanyListResponse) response.body()).results;
                break;
            case GET_BRANCH_LIST:
                // Replaces any earlier branch list with the departments of the company just
                // chosen.
                branchList = ((BranchListResponse) response.body()).departments;
                break;
            case LOGIN:
                // If login is success, navigate accordingly.

                try {
                    // The body's toString output is parsed as JSON, so this branch depends on the
                    // login body printing as JSON text.
                    String responseBody = response.body().toString();
                    final JSONObject jsonObject = new JSONObject(responseBody);
                    // A missing organization_settings key throws here into the outer catch, which
                    // only prints the error; nothing is saved and the screen does not move on.
                    final JSONObject organizationSettings = jsonObject.getJSONObject("organization_settings");
                    // organization_details is optional, but when it is present its
                    // background_color and logo are required, and a missing one throws before the
                    // token is stored.
                    JSONObject organizationDetails = jsonObject.optJSONObject("organization_details");

                    if (organizationDetails != null) {
                        sessionManager.setEmergencyServicesAvailable(organizationDetails.optBoolean("emergency_services_available"));
                        sessionManager.setBackgroundColor(organizationDetails.getString("background_color"));
                        sessionManager.setLogo(organizationDetails.getString("logo"));
                    }

                    try {
                        // From here on a missing required key is caught by the inner catch. Values
                        // written before it stay in the session, and no navigation happens.
                        sessionManager.setToken(jsonObject.getString("token"));
                        // get require_twofa and connected_tracker both the values from the login response.
                        final boolean require_twofa = jsonObject.getBoolean("require_twofa");
                        // require_email_twofa is optional and counts as false when absent, whereas
                        // require_twofa must be present.
                        final boolean require_email_twofa = jsonObject.has("require_email_twofa") ? jsonObject.getBoolean("require_email_twofa") : false;
                        // The tracker is kept in the field for navigateToOtpLogin and in a final
                        // local for the dialog and registerDevice calls.
                        final String connected_tracker = connectedTracker = jsonObject.getString("connected_tracker");
                        sessionManager.setCerraRewards(jsonObject.optBoolean("cerra_rewards"));
                        if (organizationSettings.has("step_activity_limit")) {
                            // Save the step activity limit setting.
                            sessionManager.setStepActivityLimit(organizationSettings.getString("step_activity_limit"));
                        } else {
                            // If the setting isn't available in the API response, default to '2'.
                            sessionManager.setStepActivityLimit("2");
                        }

                        if (organizationSettings.has("enable_activity_tracker")) {
                            // Save the activity tracker setting.
                            sessionManager.setEnableActivityTracker(organizationSettings.getString("enable_activity_tracker"));
                        } else {
                            // If the setting isn't available in the API response, default to '2'.
                            sessionManager.setEnableActivityTracker("2");
                        }

                        JSONObject userDetails = jsonObject.getJSONObject("user_details");
                        sessionManager.setFirstName(userDetails.getString("first_name"));
                        sessionManager.setLastName(userDetails.getString("last_name"));
                        sessionManager.setEmail(userDetails.getString("email"));
                        sessionManager.setUserId(userDetails.getInt("pk"));
                        sessionManager.setHasPointCategories(jsonObject.getBoolean("has_point_categories"));
                        sessionManager.setHasDiscountCategories(jsonObject.getBoolean("has_discount_categories"));
                        sessionManager.setProfilePicUrl(userDetails.getString("profile_pic_url"));
                        if (organizationSettings.has("hide_whats_on")) {
                            sessionManager.setHideWhatsOn(organizationSettings.getInt("hide_whats_on"));
                        }
                        // p2p_points_limit falls back to -2 when absent, whereas a missing
                        // hide_whats_on or enable_receipts_upload leaves the session's earlier
                        // value in place.
                        if (organizationSettings.has("p2p_points_limit")) {
                            sessionManager.setP2pPointsLimit(organizationSettings.getInt("p2p_points_limit"));
                        } else {
                            sessionManager.setP2pPointsLimit(-2);
                        }
                        if (organizationSettings.has("enable_receipts_upload")) {
                            sessionManager.setEnableReceiptsUpload(organizationSettings.getInt("enable_receipts_upload"));
                        }
                        // optBoolean gives false for a missing tabbed_dashboard or
                        // redemption_only, but enable_facility_checkin and enable_referral_page
                        // below are required strings.
                        sessionManager.setTabbedDashboard(organizationSettings.optBoolean("tabbed_dashboard"));
                        sessionManager.setRedemptionOnly(organizationSettings.optBoolean("redemption_only"));
                        sessionManager.setEnableFacilityCheckin(organizationSettings.getString("enable_facility_checkin"));
                        sessionManager.setPhoneNumber(userDetails.getString("phone_number"));
                        sessionManager.setDepartmentName(userDetails.getString("department_name"));
                        sessionManager.setOrganizationName(userDetails.optString("organization_name"));
                        sessionManager.setEnableReferralPage(organizationSettings.getString("enable_referral_page"));
                        sessionManager.setLoginEmail(userDetails.getString("email"));
                        // A default password takes precedence over the two-factor rules: when it
                        // is true, the user must choose in the dialog before any navigation
                        // happens.
                        final boolean using_default_password = userDetails.getBoolean("using_default_password");
                        sessionManager.setUsingDefaultPassword(using_default_password);
                        // The stored flags are the inverse of the "required" values.
                        sessionManager.setSkipTwofa(!require_twofa);
                        sessionManager.setSkipEmailTwofa(!require_email_twofa);
                        if (using_default_password) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
                            builder.setMessage(R.string.please_change_password);
                            // Proceed sends the user to ChangePassword and closes this screen,
                            // with no device registration and no OTP step.
                            builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    final Intent changePasswordIntent = new Intent(SignUpActivity.this, ChangePassword.class);
                                    startActivity(changePasswordIntent);
                                    finish();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();

                                    // Applies the same rule as the branch without the dialog, read
                                    // back from the stored skip flags: the device is registered
                                    // only when neither kind of two-factor check is required, and
                                    // otherwise the OTP screen opens.
                                    if (sessionManager.isSkipTwofa() && sessionManager.isSkipEmailTwofa()) {
                                        // If no TwoFA is required, register the device to the server.
                                        registerDevice(SignUpActivity.this, connected_tracker);
                                    } else {
                                        // Otherwise, navigate to otp login screen.
                                        navigateToOtpLogin();
                                    }
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // Example: with require_twofa false and require_email_twofa true the
                            // user still goes to the OTP screen; only false for both registers the
                            // device.
                            if (require_twofa || require_email_twofa) {
                                // If either mobile TwoFA or Email TwoFA is required, navigate to OTP screen.

                                // Do the required navigation.
                                navigateToOtpLogin();
                            } else {
                                // In this case, TwoFA isn't required and hence register the device.
                                registerDevice(SignUpActivity.this, connected_tracker);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case GCM_REGISTER:
                // A successful GCM_REGISTER reply moves on through the inherited openNextScreen.
                openNextScreen(this);
                break;
        }
    }

    /**
     * Needs branchList from a company selection; when none is loaded it asks for a company first
     * instead of opening the dialog.
     */
    private void showBranchPicker(final List<BranchListResponse.Department> list) {
        if (list == null || list.size() <= 0) {
            String message;
            if ("com.rewardz.knrewards".equals("sg.rewardz.oakley.loyalty.program")) {
                // For the country/store variant, ask for the country first.
                message = getString(R.string.first_select_country);
            } else {
                message = getString(R.string.first_select_your_company);
            }

            AppController.getInstance();
            AppController.showAlert(this, true, getString(R.string.error), message);
            return;
        }

        // Names keep the list's index positions, so the checked row maps straight back to its
        // slug.
        final String[] branchNames = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            branchNames[i] = list.get(i).name;

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // Row 0 starts checked and the item listener is null, so pressing OK without a tap selects
        // the first branch; the checked row is read from the dialog's list view when OK is
        // pressed.
        builder.setTitle(R.string.select_your_department).setSingleChoiceItems(branchNames, 0, null)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int what) {
                        dialogInterface.dismiss();

                        android.support.v7.app.AlertDialog alertDialog = (android.support.v7.app.AlertDialog) dialogInterface;
                        int selectedPosition = alertDialog.getListView().getCheckedItemPosition();
                        // Only the slug is kept for registration; the visible name replaces the
                        // select text, so validation sees that a choice was made.
                        branchSlug = list.get(selectedPosition).slug;

                        branchNameView.setText(branchNames[selectedPosition]);
                    }
                }).show();
    }

    /**
     * Opened from the company row. Each confirmation resets the branch choice and requests the
     * branches of the company picked.
     */
    private void showCompanyPicker(final List<CompanyListResponse.Company> list) {
        if (list == null || list.size() <= 0) {
            String message;

            if ("com.rewardz.knrewards".equals("sg.rewardz.oakley.loyalty.program")) {
                // For the country/store variant, report that no countries were found.
                message = getString(R.string.no_countries_found);
            } else {
                message = getString(R.string.no_company_found);
            }

            AppController.getInstance();
            AppController.showAlert(this, true, getString(R.string.error), message);
            return;
        }

        String title;
        if ("com.rewardz.knrewards".equals("sg.rewardz.oakley.loyalty.program")) {
            // For the country/store variant, ask for the country.
            title = getString(R.string.select_your_country);
        } else {
            title = getString(R.string.select_your_company);
        }

        final String[] arrayCompany = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            arrayCompany[i] = list.get(i).name;

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // As with branches, row 0 is preselected, so OK with no tap picks the first company.
        builder.setTitle(title).setSingleChoiceItems(arrayCompany, 0, null).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int what) {
                dialogInterface.dismiss();

                android.support.v7.app.AlertDialog alertDialog = (android.support.v7.app.AlertDialog) dialogInterface;
                final int selectedPosition = alertDialog.getListView().getCheckedItemPosition();
                companySlug = list.get(selectedPosition).slug;

                companyNameView.setText(arrayCompany[selectedPosition]);
                // Resetting to the select text makes sign-up validation require a new branch for
                // this company.
                branchNameView.setText(R.string.select);
                // The previous company's branches go, so none of them can be picked for this one.
                branchList = null;

                final String message;
                if (!("com.rewardz.knrewards".equals("sg.rewardz.oakley.loyalty.program"))) {
                    message = getString(R.string.loading_branch);
                } else {
                    message = getString(R.string.loading_stores);
                }

                // Load the branches of the selected company.
                RestService.getInstance(SignUpActivity.this).getBranchList(AppController.getInstance().getAuthorizationHeader(), list.get(selectedPosition).pk,
                        new MyCallback<>(SignUpActivity.this, SignUpActivity.this, true, message, RequestType.GET_BRANCH_LIST));
            }
        }).show();
    }

    /**
     * Passes the email, confirm-password text and the login's tracker name to the OTP screen,
     * then closes this screen.
     */
    final void navigateToOtpLogin() {
        // Start OtpLogin activity and finish the current one.

        final Intent otpLoginIntent = new Intent(SignUpActivity.this, OtpLogin.class);
        otpLoginIntent.putExtra("email", email);
        // Carries the confirm-password text, the same value the login used.
        otpLoginIntent.putExtra("password", password);
        otpLoginIntent.putExtra("connected_tracker_name", connectedTracker);
        startActivity(otpLoginIntent);
        // finish removes the sign-up screen from the back stack, so going back from the OTP screen
        // does not return here.
        finish();
    }
}
