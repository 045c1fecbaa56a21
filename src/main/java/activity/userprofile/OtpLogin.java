/*
 * Collects a one-time code after a credentials login, verifies it with the server, then hands off
 * to LoginBaseActivity's device registration and next-screen flow. onCreate reads the email,
 * password and connected tracker name from intent extras. The stored mobile-OTP setting decides
 * whether the code is sent flagged as an email token. Submit and the keyboard Go action build the
 * same OtpRequest, while resend sends one without a token. A successful verification marks the
 * user as verified and logged in, then calls registerDevice, whose GCM_REGISTER reply lands in
 * this class's callbacks and opens the next screen.
 */
package activity.userprofile;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants;
import unnamed.AppSettings;
import com.google.gson.annotations.SerializedName;

import utils.AppController;

public class OtpLogin extends LoginBaseActivity implements RestCallback {
    private EditText otpInput;
    private String email, password;
    /**
     * Read from stored settings in onCreate. When it is false, the description shows the email
     * wording and every request sets email_token to true.
     */
    private boolean usesMobileOtp = false;
    /**
     * Passed to registerDevice after verification. It starts as the text "null", but a missing
     * intent extra makes it a real null. openNextScreen does not treat a real null like the text
     * "null", so with no extra the tracker setup screen is skipped.
     */
    private String connectedTrackerName;
    /**
     * Obtained through AppSettings.getInstance and kept apart from the base class's preferences
     * field, which the base onCreate creates.
     */
    private AppSettings preferences2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_login);
        preferences2 = AppSettings.getInstance(this);
        connectedTrackerName="null";
        usesMobileOtp = preferences2.isMobileOtp();
        TextView description = (TextView) findViewById(R.id.tv_description);
        if(!usesMobileOtp) {
            description.setText(getResources().getString(R.string.otp_email_message));

        }
        Button submit = (Button) findViewById(R.id.btn_submit);
        TextView resendOtp = (TextView) findViewById(R.id.tv_resend_otp);
        String color = preferences2.getThemeColor();
        // A non-blank theme colour replaces the submit background with a rounded shape of that
        // colour (a corner radius of 45 pixels) and tints the resend link.
        if(!color.trim().equals("")) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(color));
            drawable.setCornerRadius(45);

            submit.setBackground(drawable);
            resendOtp.setTextColor(Color.parseColor(color));
        }

        otpInput = (EditText) findViewById(R.id.ed_otp);

        TextView versionString = (TextView) findViewById(R.id.tv_version);
        String currentVersion = "Version 1.5.27";
        versionString.setText(currentVersion);

        if (getIntent() != null) {

            email = getIntent().getStringExtra("email");
            password = getIntent().getStringExtra("password");
            connectedTrackerName = getIntent().getStringExtra("connected_tracker_name");
        }

        // The keyboard Go action repeats the submit button's blank check, network check and
        // request. Returning false leaves the action unconsumed, so the default editor handling
        // still runs.
        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String otpEntered = otpInput.getText().toString();
                    if (otpEntered.trim().equals("")) {
                        showMessage(getString(R.string.please_enter_the_otp));
                        return false;
                    }
                    if (AppController.isNetworkAvailable()) {

                        OtpRequest body = new OtpRequest();
                        body.email = email;
                        body.password = password;
                        // Marks the code as an email token exactly when mobile OTP is off.
                        body.email_token = !usesMobileOtp;
                        body.token = otpEntered;

                        // Verification is sent with the default headers rather than the auth
                        // headers that the base class uses for registration.
                        RestService.getInstance(OtpLogin.this).verifyOTP(AppController.getInstance().getDefaultHeaders(), body,
                                new MyCallback<>(OtpLogin.this, OtpLogin.this, true, getString(R.string.verify), Constants.RequestType.OTP_VERIFICATION));


                    } else {
                        showMessage(getString(R.string.no_internet_connection));
                    }
                }
                return false;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String otpEntered = otpInput.getText().toString();
                if (otpEntered.trim().equals("")) {
                    showMessage(getString(R.string.please_enter_the_otp));
                    return;
                }
                if (AppController.isNetworkAvailable()) {

                    OtpRequest body = new OtpRequest();
                    body.email = email;
                    body.password = password;
                    body.email_token = !usesMobileOtp;
                    body.token = otpEntered;

                    RestService.getInstance(OtpLogin.this).verifyOTP(AppController.getInstance().getDefaultHeaders(), body,
                            new MyCallback<>(OtpLogin.this, OtpLogin.this, true, getString(R.string.verify), Constants.RequestType.OTP_VERIFICATION));

                } else {
                    showMessage(getString(R.string.no_internet_connection));
                }
            }
        });

        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.isNetworkAvailable()) {
                    // Resend sends the same email, password and channel flag but leaves token
                    // unset.
                    OtpRequest body = new OtpRequest();
                    body.email = email;
                    body.password = password;
                    body.email_token = !usesMobileOtp;
                    RestService.getInstance(OtpLogin.this).resendOTP(AppController.getInstance().getDefaultHeaders(), body,
                            new MyCallback<>(OtpLogin.this, OtpLogin.this, true, getString(R.string.request_new_otp), Constants.RequestType.RESEND_OTP));
                } else {
                    showMessage(getString(R.string.no_internet_connection));
                }
            }
        });

    }


    /**
     * Request body whose fields are serialized under the annotated names. token is set only for
     * verification.
     */
    public final class OtpRequest {
        @SerializedName(value = "email")
        String email;
        @SerializedName(value = "email_token")
        boolean email_token;
        @SerializedName(value = "password")
        String password;
        @SerializedName(value = "token")
        String token;
    }

    public final void showMessage(String message) {
        // Only the exact resend confirmation text is shown as a non-error "Message" dialog. Any
        // other text, including details from the server, shows as an "Error".
        boolean error;
        String title;
        if(message.equals("Resent the OTP, please check your inbox")) {
            error = false;
            title = "Message";
        }
        else {
            error = true;
            title = "Error";
        }

        AppController.getInstance().showMessageDialog(this, title, message, error);

    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {

        switch (requestType) {

            case OTP_VERIFICATION:
                // Strips brackets and quotes, e.g. ["Invalid OTP"] becomes Invalid OTP. A
                // throwable without a message shows the general error text.
                String message = (t.getLocalizedMessage() != null ? t.getLocalizedMessage() : getString(R.string.something_went_wrong)).replace("[", "").replace("]", "").replace("\"", "");

                AppController.getInstance().showMessageDialog(this, getString(R.string.verificatoin_failed), message, true);
                break;

            case RESEND_OTP:
                JSONObject object = null;
                try {
                    // The failure message is expected to be JSON with a "details" field; if it
                    // cannot be parsed, or there is no message, nothing is shown.
                    object = new JSONObject(String.valueOf(t.getLocalizedMessage()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    showMessage(object.optString("details"));
                }
                break;

            // A failed device registration still moves on to the next screen, so login is never
            // blocked by it.
            case GCM_REGISTER:
                openNextScreen(OtpLogin.this);
                break;
        }
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {

            case OTP_VERIFICATION:

                // Both flags are saved before registration starts, so they stay set even if
                // registration later fails.
                preferences2.setOtpVerified(true);
                preferences2.setLoggedIn(true);
                // registerDevice may first fetch a push token in the background and call itself
                // again. Its GCM_REGISTER reply is handled by this class's onSuccess and
                // onFailure.
                registerDevice(this, connectedTrackerName);
                break;

            case RESEND_OTP:
                // A successful resend shows a fixed, non-error confirmation message.
                AppController.getInstance().showMessageDialog(this, "Success", "Resent the OTP, please check your inbox", false);

                break;

            case GCM_REGISTER:
                openNextScreen(OtpLogin.this);
                break;
        }

    }
}
