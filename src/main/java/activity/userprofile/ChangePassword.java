/*
 * Lets a user change their password with one server call. Save, or the keyboard's Go action on the
 * confirm field, sends the old and new passwords with auth headers once new and confirm match. Any
 * success builds a LogoutHandler, and a failure shows the server message as an alert. The
 * changing_within_app extra, read once in onCreate, decides what back does.
 */
package activity.userprofile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.HashMap;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;
import unnamed.AppSettings;
import unnamed.LogoutHandler;

import utils.AppController;
import utils.BaseActivity;

public class ChangePassword extends BaseActivity implements RestCallback {
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    Button saveButton;
    RelativeLayout titleBar;
    ImageView backButton;
    public AppSettings userPreferences;
    /**
     * This is true only when the starting intent carries a changing_within_app extra.
     */
    private boolean changingWithinApp = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        userPreferences = new AppSettings(getApplicationContext());
        final String color = userPreferences.getThemeColor();

        saveButton = (Button) findViewById(R.id.save);
        titleBar = (RelativeLayout) findViewById(R.id.titlebar);

        // A blank theme color keeps the layout's colors. A non-blank value must parse with
        // Color.parseColor, or onCreate throws IllegalArgumentException.
        if (!color.trim().equals("")) {
            titleBar.setBackgroundColor(Color.parseColor(color));
            saveButton.setBackgroundColor(Color.parseColor(color));
        }

        // hasExtra looks at the key alone, so an extra whose value is false still counts as
        // changing within the app.
        changingWithinApp = getIntent().hasExtra("changing_within_app");


        oldPasswordInput = (EditText) findViewById(R.id.oldPassword);
        newPasswordInput = (EditText) findViewById(R.id.newPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.confirmnewPassword);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state, hiding it if it is shown and
                // showing it if it is hidden, before back is handled.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();

                String confirmPassword = confirmPasswordInput.getText().toString();
                // Only new and confirm are compared. Empty fields are not rejected here, so two
                // empty new-password fields match and the request is sent.
                if (newPassword.equals(confirmPassword)) {

                    // The keys old_password and new_password form the body that changePassword
                    // sends.
                    HashMap<String, String> passwordBody = new HashMap<>();
                    passwordBody.put("old_password", oldPassword);
                    passwordBody.put("new_password", newPassword);

                    if (AppController.isNetworkAvailable()) {
                        RestService restService = RestService.getInstance(ChangePassword.this);
                        // RequestType.CHANGE_PASSWORD tags the callback, but onSuccess and
                        // onFailure here ignore the type.
                        restService.changePassword(AppController.getInstance().getAuthHeaders(), passwordBody, new MyCallback<>(ChangePassword.this, ChangePassword.this, true, getString(R.string.processing), RequestType.CHANGE_PASSWORD));
                    } else {
                        AppController.getInstance().showAlert(ChangePassword.this, true, getString(R.string.error), getString(R.string.no_internet_connection));
                    }
                } else {
                    String errorMessage = getString(R.string.password_should_be_same);
                    AppController.getInstance().showAlert(ChangePassword.this, true, getString(R.string.error), errorMessage);
                }

            }
        });
        // This repeats the save-button logic for the Go action, so both paths need the same
        // changes.
        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions do nothing and fall through to return false.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String oldPassword = oldPasswordInput.getText().toString();
                    String newPassword = newPasswordInput.getText().toString();
                    String confirmPassword = confirmPasswordInput.getText().toString();
                    if (newPassword.equals(confirmPassword)) {

                        HashMap<String, String> passwordBody = new HashMap<>();
                        passwordBody.put("old_password", oldPassword);
                        passwordBody.put("new_password", newPassword);

                        if (AppController.isNetworkAvailable()) {
                            RestService restService = RestService.getInstance(ChangePassword.this);
                            restService.changePassword(AppController.getInstance().getAuthHeaders(), passwordBody, new MyCallback<>(ChangePassword.this, ChangePassword.this, true, getString(R.string.processing), RequestType.CHANGE_PASSWORD));
                        } else {
                            AppController.getInstance().showAlert(ChangePassword.this, true, getString(R.string.error), getString(R.string.no_internet_connection));
                        }
                    } else {
                        String errorMessage = getString(R.string.password_should_be_same);
                        AppController.getInstance().showAlert(ChangePassword.this, true, getString(R.string.error), errorMessage);
                    }

                }
                // Returning false leaves the action unconsumed, even when Go was handled above.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When opened from outside the app, a LogoutHandler is built. From inside, the activity
        // finishes. super.onBackPressed runs in both cases.
        if (!changingWithinApp) {
            new LogoutHandler(this, false);
        } else {
            finish(); //Changing password from within the app
        }
        super.onBackPressed();
    }


    @Override
    public void onFailure(Call call, Throwable e, RequestType requestType) {
        //failed responses

        // A failure without a message (some network errors) shows the general error text.
        String errorMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : getString(R.string.something_went_wrong);
        // Brackets and double quotes are stripped, so ["Wrong password"] is shown as Wrong
        // password.
        errorMessage = errorMessage.replace("[", "").replace("]", "").replace("\"", "");

        AppController.getInstance().showAlert(this, true, getString(R.string.error), errorMessage);
    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        // Every success builds a LogoutHandler, whatever the request type.
        new LogoutHandler(this, false);
    }
}
