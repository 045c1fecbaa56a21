/*
 * Lets a user change their email and password through two chained server calls. Save, or the
 * keyboard's Go action on the confirm field, validates the four inputs and copies the email and
 * passwords into fields. It then sends a profile edit that carries only the email. When that edit
 * succeeds, onSuccess saves the email locally and sends the password change built from the stored
 * fields; when that succeeds, a logout message is shown and a LogoutHandler is built. The second
 * request reads the fields, so they must be set before the first request goes out.
 */
package activity.userprofile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rewardz.knrewards.R;

import java.util.HashMap;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants;
import unnamed.Constants.RequestType;
import unnamed.AppSettings;
import unnamed.LogoutHandler;

import utils.AppController;
import utils.BaseActivity;

public class ChangeEmailPassword extends BaseActivity implements RestCallback {

    private EditText emailInput, oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private Button saveButton;
    private LinearLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    public AppSettings userPreferences;
    /**
     * These three are copied from the inputs on each submit and read later in onSuccess, so the
     * password request uses what was typed when save was pressed, not what the inputs hold when
     * the first response arrives.
     */
    private String email;
    private String oldPassword;
    private String newPassword;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email_password);

        userPreferences = new AppSettings(this);
        final String color = userPreferences.getThemeColor();

        saveButton = (Button) findViewById(R.id.save);
        titleBar = (LinearLayout) findViewById(R.id.titlebar);
        titleText = (TextView)findViewById(R.id.toolbar_title);
        titleText.setSelected(true);
        // A blank theme color keeps the layout's own colors. A non-blank value must be a format
        // Color.parseColor accepts, such as "#3F51B5", or parseColor throws
        // IllegalArgumentException here in onCreate.
        if (!color.trim().equals("")) {
            titleBar.setBackgroundColor(Color.parseColor(color));
            saveButton.setBackgroundColor(Color.parseColor(color));
        }
        oldPasswordInput = (EditText) findViewById(R.id.oldPassword);
        newPasswordInput = (EditText) findViewById(R.id.newPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.confirmnewPassword);
        backButton = (ImageView) findViewById(R.id.back_button);

        emailInput=(EditText)findViewById(R.id.et_email);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email=emailInput.getText().toString();
                oldPassword = oldPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();
                // Checks run in order and stop at the first failure: any empty field, then the
                // email format, then new against confirm. For example, all fields filled with a
                // valid email but "abc1" and "abc2" reaches the password_should_be_same alert. The
                // old password is only checked for emptiness and is sent in the second request.
                if(TextUtils.isEmpty(email)||TextUtils.isEmpty(oldPassword)||TextUtils.isEmpty(newPassword)||TextUtils.isEmpty(confirmPassword)){
                    AppController.getInstance().showAlert(ChangeEmailPassword.this, true, getResources().getString(R.string.message),
                            getResources().getString(R.string.all_fields_are_mandatory));
                }else if (!Constants.isValidEmail(email)) {
                    AppController.getInstance().showAlert(ChangeEmailPassword.this, true, getResources().getString(R.string.message),
                            getResources().getString(R.string.email_address_is_not_valid));
                } else if (newPassword.equals(confirmPassword)) {

                    // Only the email goes into this request; the passwords wait in fields until
                    // onSuccess receives EDIT_PROFILE.
                    HashMap<String, String> headerMap = null;
                    if (AppController.isNetworkAvailable()) {
                        headerMap = AppController.getInstance().getHeaders();
                        RestService restService = RestService.getInstance(ChangeEmailPassword.this);
                        EditProfile.ProfileRequest profileRequest = new EditProfile.ProfileRequest();
                        profileRequest.email = email;
                        // The callback gets this activity twice and RequestType.EDIT_PROFILE, the
                        // value onSuccess and onFailure switch on to tell this first step from the
                        // password change.
                        restService.editProfileWithoutImage(headerMap, profileRequest, new MyCallback<>(ChangeEmailPassword.this, ChangeEmailPassword.this, true, getString(R.string.updating_data), RequestType.EDIT_PROFILE));
                    } else {
                        AppController.getInstance().showAlert(ChangeEmailPassword.this, true, getString(R.string.error), getString(R.string.no_internet_connection));
                    }
                } else {
                    String errorMessage = getString(R.string.password_should_be_same);
                    AppController.getInstance().showAlert(ChangeEmailPassword.this, true, getString(R.string.error), errorMessage);
                }
            }
        });
        // This repeats the save-button logic for the keyboard's Go action, so a change to one path
        // has to be made in both.
        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions skip all checks and fall through to return false.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    email=emailInput.getText().toString();
                    oldPassword = oldPasswordInput.getText().toString();
                    newPassword = newPasswordInput.getText().toString();
                    String confirmPassword = confirmPasswordInput.getText().toString();
                    if(TextUtils.isEmpty(email)||TextUtils.isEmpty(oldPassword)||TextUtils.isEmpty(newPassword)||TextUtils.isEmpty(confirmPassword)){
                        AppController.getInstance().showAlert(ChangeEmailPassword.this, true, getResources().getString(R.string.message),
                                getResources().getString(R.string.all_fields_are_mandatory));
                    }
                    else if (!Constants.isValidEmail(email)) {
                        AppController.getInstance().showAlert(ChangeEmailPassword.this, true, getResources().getString(R.string.message),
                                getResources().getString(R.string.email_address_is_not_valid));
                    } else if (newPassword.equals(confirmPassword)) {

                        HashMap<String, String> headerMap = null;
                        if (AppController.isNetworkAvailable()) {
                            headerMap = AppController.getInstance().getHeaders();
                            RestService restService = RestService.getInstance(ChangeEmailPassword.this);
                            EditProfile.ProfileRequest profileRequest = new EditProfile.ProfileRequest();
                            profileRequest.email = email;
                            restService.editProfileWithoutImage(headerMap, profileRequest, new MyCallback<>(ChangeEmailPassword.this, ChangeEmailPassword.this, true, getString(R.string.updating_data), RequestType.EDIT_PROFILE));
                        } else {
                            AppController.getInstance().showAlert(ChangeEmailPassword.this, true, getString(R.string.error), getString(R.string.no_internet_connection));
                        }
                    } else {
                        String errorMessage = getString(R.string.password_should_be_same);
                        AppController.getInstance().showAlert(ChangeEmailPassword.this, true, getString(R.string.error), errorMessage);
                    }

                }
                // Returning false, even after handling Go, leaves the action unconsumed, so the
                // system may still apply its default handling.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // onPause, which follows, builds the LogoutHandler.
        super.onBackPressed();
    }


    @Override
    public void onFailure(Call call, Throwable e, RequestType requestType) {

        // Both request types show the same alert, and a request type not listed here does nothing.
        switch (requestType){
            case EDIT_PROFILE:
                showError(e);
                break;
            case CHANGE_PASSWORD:
                showError(e);
                break;

        }

    }

    private void showError(Throwable e) {
        //failed responses; one without a message (some network errors) shows the general error text
        String errorMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : getString(R.string.something_went_wrong);
        // Brackets and double quotes are stripped, so a message such as ["Invalid password"] is
        // shown as Invalid password.
        errorMessage = errorMessage.replace("[", "").replace("]", "").replace("\"", "");
        AppController.getInstance().showAlert(this, true, getString(R.string.error), errorMessage);
    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        switch (requestType){
            case EDIT_PROFILE:



                // The email is saved locally as soon as the profile edit succeeds, before the
                // password call starts, so a later failed or skipped password change still leaves
                // the new email stored.
                userPreferences.setEmail(email);

                // These locals shadow the fields and hold the values captured at submit time.
                String oldPassword = this.oldPassword;
                String newPassword = this.newPassword;
                HashMap<String, String> passwordBody = new HashMap<>();
                passwordBody.put("old_password", oldPassword);
                passwordBody.put("new_password", newPassword);

                // If the network is gone between the two calls, the email change stays in effect
                // and only the password step is replaced by an alert.
                if (AppController.isNetworkAvailable()) {
                    RestService restService = RestService.getInstance(this);
                    restService.changePassword(AppController.getInstance().getAuthHeaders(), passwordBody, new MyCallback<>(this, this, true, getString(R.string.processing), RequestType.CHANGE_PASSWORD));
                } else {
                    AppController.getInstance().showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
                }



                break;
            case CHANGE_PASSWORD:

                Toast.makeText(this, getResources().getString(R.string.logout_message), Toast.LENGTH_SHORT).show();
                // After a successful password change, the logout message is shown and a
                // LogoutHandler is built.
                logOut();
                break;
        }

    }

    /**
     * Builds a LogoutHandler on this activity with false. It is called after a successful password
     * change and from onPause.
     */
    private void logOut() {
        new LogoutHandler(this, false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // This runs on every pause, not only after a password change, so leaving the screen by
        // back, home or opening another activity also builds a LogoutHandler.
        logOut();
    }



}
