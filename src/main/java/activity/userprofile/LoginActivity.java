/*
 * Takes a login from field checks to the next screen. login() validates the input and sends the
 * request, and the LOGIN answer comes back to onSuccess or onFailure. onSuccess writes the answer
 * to preferences through storeLogin, then either shows the default-password dialog or goes
 * straight to continueLogin. The email and password fields are filled by login() and read again by
 * continueLogin, so the OTP screen gets exactly what was submitted. continueLogin decides from the
 * skip flags that storeLogin writes last, so storing must finish before it runs; other request
 * types fall through to the base class handlers.
 */
package activity.userprofile;

import activity.luxottica.SignUpActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;

import utils.AppController;

/**
 * Login screen: email and password are sent to the login call. The answer is stored as the
 * sign-up's automatic login stores it, then the user goes on as there: the default-password
 * prompt, the OTP screen when two-factor is required, or device registration and the next screen.
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {

    /**
     * Bound once in onCreate; login() reads them again on every submit, so a corrected entry is
     * picked up on the next press.
     */
    private EditText emailInput, passwordInput;
    /**
     * Kept from the submit press: the OTP screen sends them again with the code.
     */
    private String email, password;

    /**
     * Wires both buttons to onClick and lets the keyboard's Go action on the password field submit
     * too, so every submit path ends in login().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                }
                // Returning false leaves the action unconsumed, so the editor's own handling of it
                // still runs after login() has started.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The login button submits; the sign-up link opens SignUpActivity without finishing this
        // screen, so back returns here.
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_sign_up:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Checks the two fields (one alert per press) and sends the login call.
     */
    private void login() {
        // The email is trimmed so stray spaces around it do not fail the pattern check; the
        // password is kept exactly as typed, spaces included.
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString();

        // Checks run in this order and stop at the first failure: empty email, malformed email,
        // empty password, then connectivity, so field errors show even while offline.
        if (TextUtils.isEmpty(email)) {
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_email_id));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_valid_email));
        } else if (TextUtils.isEmpty(password)) {
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.enter_password));
        } else if (!AppController.isNetworkAvailable()) {
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        } else {
            // The server expects the email under the key username, not email.
            HashMap<String, String> credentials = new HashMap<>();
            credentials.put("username", email);
            credentials.put("password", password);
            // The LOGIN tag is what onSuccess and onFailure below test to tell this answer apart
            // from requests the base class handles.
            RestService.getInstance(this).login(AppController.getInstance().getLoginHeader(), credentials,
                    new MyCallback<>(this, this, true, getString(R.string.loggin_in), RequestType.LOGIN));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {
        if (requestType == RequestType.LOGIN) {
            // The server's text, without the brackets and quotes of its JSON list; a failure
            // without a message shows the general error text.
            String message = (t.getLocalizedMessage() != null ? t.getLocalizedMessage() : getString(R.string.something_went_wrong)).replace("[", "").replace("]", "").replace("\"", "");
            AppController.showAlert(this, true, getString(R.string.error), message);
        } else {
            // Other request types keep the base class's failure handling.
            super.onFailure(call, t, requestType);
        }
    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        if (requestType != RequestType.LOGIN) {
            super.onSuccess(response, requestType);
            return;
        }
        try {
            // The Gson body is turned back into JSON text and reparsed with org.json, which is
            // what storeLogin reads.
            JSONObject login = new JSONObject(response.body().toString());
            // Storing runs before anything else here, so the skip flags are already written when
            // continueLogin checks them.
            storeLogin(login);
            // Declared final so both dialog listeners can hand it to continueLogin.
            final String connectedTracker = login.getString("connected_tracker");
            // With a default password the user chooses: Proceed opens ChangePassword and closes
            // this screen without two-factor or device registration, while Cancel carries on
            // exactly as the no-default case does.
            if (login.getJSONObject("user_details").getBoolean("using_default_password")) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.please_change_password)
                        .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(LoginActivity.this, ChangePassword.class));
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                continueLogin(connectedTracker);
                            }
                        })
                        .create().show();
            } else {
                continueLogin(connectedTracker);
            }
        } catch (JSONException e) {
            // Any JSON error above, from storeLogin included, ends here: it is only printed, and
            // the user stays on this screen with no alert.
            e.printStackTrace();
        }
    }

    /**
     * Stores the login answer under the same settings, with the same defaults and in the same
     * order, as the sign-up's automatic login. A missing required key stops storing there.
     */
    private void storeLogin(JSONObject login) throws JSONException {
        // organization_settings is required; organization_details is optional, but when present
        // its background_color and logo must be there too.
        JSONObject settings = login.getJSONObject("organization_settings");
        JSONObject details = login.optJSONObject("organization_details");
        if (details != null) {
            preferences.setEmergencyServicesAvailable(details.optBoolean("emergency_services_available"));
            preferences.setBackgroundColor(details.getString("background_color"));
            preferences.setLogo(details.getString("logo"));
        }
        preferences.setToken(login.getString("token"));
        boolean requireTwofa = login.getBoolean("require_twofa");
        // Email two-factor counts as not required when the key is absent; for example,
        // require_twofa false with no email key gives both skip flags true.
        boolean requireEmailTwofa = login.has("require_email_twofa") && login.getBoolean("require_email_twofa");
        // optBoolean gives false for a missing key, as for cerra_rewards, tabbed_dashboard and
        // redemption_only below.
        preferences.setCerraRewards(login.optBoolean("cerra_rewards"));
        // Missing settings fall back to fixed defaults: the text 2 for these two, and -2 for the
        // P2P points limit further down.
        preferences.setStepActivityLimit(settings.has("step_activity_limit") ? settings.getString("step_activity_limit") : "2");
        preferences.setEnableActivityTracker(settings.has("enable_activity_tracker") ? settings.getString("enable_activity_tracker") : "2");

        JSONObject user = login.getJSONObject("user_details");
        preferences.setFirstName(user.getString("first_name"));
        preferences.setLastName(user.getString("last_name"));
        preferences.setEmail(user.getString("email"));
        preferences.setUserId(user.getInt("pk"));
        preferences.setHasPointCategories(login.getBoolean("has_point_categories"));
        preferences.setHasDiscountCategories(login.getBoolean("has_discount_categories"));
        preferences.setProfilePicUrl(user.getString("profile_pic_url"));
        // hide_whats_on and enable_receipts_upload are written only when present, so a missing key
        // keeps whatever value was stored before.
        if (settings.has("hide_whats_on")) {
            preferences.setHideWhatsOn(settings.getInt("hide_whats_on"));
        }
        preferences.setP2pPointsLimit(settings.has("p2p_points_limit") ? settings.getInt("p2p_points_limit") : -2);
        if (settings.has("enable_receipts_upload")) {
            preferences.setEnableReceiptsUpload(settings.getInt("enable_receipts_upload"));
        }
        preferences.setTabbedDashboard(settings.optBoolean("tabbed_dashboard"));
        preferences.setRedemptionOnly(settings.optBoolean("redemption_only"));
        // enable_facility_checkin and enable_referral_page are required; either one missing stops
        // storing at that point.
        preferences.setEnableFacilityCheckin(settings.getString("enable_facility_checkin"));
        preferences.setPhoneNumber(user.getString("phone_number"));
        preferences.setDepartmentName(user.getString("department_name"));
        // organization_name is read with optString, so its absence does not stop storing.
        preferences.setOrganizationName(user.optString("organization_name"));
        preferences.setEnableReferralPage(settings.getString("enable_referral_page"));
        // The same user email goes into both the profile email and the login email.
        preferences.setLoginEmail(user.getString("email"));
        preferences.setUsingDefaultPassword(user.getBoolean("using_default_password"));
        // Stored inverted, as skip flags, and last, so a failure earlier in this method leaves the
        // previous flags in place.
        preferences.setSkipTwofa(!requireTwofa);
        preferences.setSkipEmailTwofa(!requireEmailTwofa);
    }

    /**
     * Without any two-factor check the device is registered (which opens the next screen);
     * otherwise the OTP screen takes over with the same credentials.
     */
    private void continueLogin(String connectedTracker) {
        // Both flags must be set to skip the OTP screen; either requirement alone sends the user
        // there. For example, require_twofa false with require_email_twofa true still opens
        // OtpLogin.
        if (preferences.isSkipTwofa() && preferences.isSkipEmailTwofa()) {
            registerDevice(this, connectedTracker);
        } else {
            // The extras carry the values kept in login(), not what preferences hold; finish()
            // then removes this screen from the back stack.
            Intent otpIntent = new Intent(this, OtpLogin.class);
            otpIntent.putExtra("email", email);
            otpIntent.putExtra("password", password);
            otpIntent.putExtra("connected_tracker_name", connectedTracker);
            startActivity(otpIntent);
            finish();
        }
    }
}
