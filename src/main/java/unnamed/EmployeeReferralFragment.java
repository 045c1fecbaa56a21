/*
 * Collects a referral form (candidate name, position, home and mobile phone, email and comment)
 * and, on the submit button, validates it and posts it as a string map through RestService with
 * the headers from AppController. The request carries a MyCallback tagged REFERRAL, so the reply
 * comes back to this fragment's onSuccess or onFailure, and each of those only shows a dialog. The
 * Context saved in onAttach is used for strings and is cast to Activity for every dialog, so the
 * host must be an Activity and attachment must happen before any click.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

import utils.AppController;

public final class EmployeeReferralFragment extends Fragment implements RestCallback {

    private EditText nameField;
    private EditText positionField;
    private EditText phoneMobileField;
    private EditText phoneHomeField;
    private EditText emailField;
    private EditText commentField;
    /**
     * Set in onAttach and cast to Activity for each dialog, so a non-Activity host would fail with
     * ClassCastException on the first validation or error message.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.fragment_employee_referral, container, false);
        // The button keeps its layout colour when the stored primary colour is blank after
        // trimming; a non-blank value that Color.parseColor can't read throws
        // IllegalArgumentException here.
        AppSettings preferences = new AppSettings(getActivity());

        Button btnSubmit = view.findViewById(R.id.referanemployee);

        String primaryColor = preferences.getPrimaryColor();

        if (!primaryColor.trim().equals("")) {
            btnSubmit.setBackgroundColor(Color.parseColor(primaryColor));
        }

        positionField = view.findViewById(R.id.position);
        nameField = view.findViewById(R.id.nameofthecandidate);
        phoneHomeField = view.findViewById(R.id.hponehome);
        phoneMobileField = view.findViewById(R.id.phonemobile);
        emailField = view.findViewById(R.id.email);
        commentField = view.findViewById(R.id.comment);
        commentField.setMovementMethod(null);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString();
                String position = positionField.getText().toString();
                String phoneHome = phoneHomeField.getText().toString();
                String phoneMobile = phoneMobileField.getText().toString();
                String email = emailField.getText().toString();
                String comments = commentField.getText().toString();

                // Checks run in a fixed order (any empty field, then home phone, then mobile
                // phone, then email), and only the first failure is shown; for example an empty
                // email plus a bad home phone shows only the fill-all-fields message.
                if (name.isEmpty() || comments.isEmpty() || position.isEmpty() || phoneMobile.isEmpty() || phoneHome.isEmpty() || email.isEmpty()) {
                    AppController.showDialog((Activity) context, true, context.getString(R.string.message), context.getString(R.string.please_fill_all_fields));
                } else if (!Constants.isValidMobileNumber(phoneHome)) {
                    AppController.showDialog((Activity) context, true, context.getString(R.string.message), context.getString(R.string.phone_number_is_not_valid));
                } else if (!Constants.isValidMobileNumber(phoneMobile)) {
                    AppController.showDialog((Activity) context, true, context.getString(R.string.message), context.getString(R.string.phone_number_is_not_valid));
                } else if (!Constants.isValidEmail(email)) {
                    AppController.showDialog((Activity) context, true, context.getString(R.string.message), context.getString(R.string.email_address_is_not_valid));
                } else {
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale, giving a
                    // four-digit year, then two-digit month and day joined by hyphens.
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

                    // These keys are the field names the referral request sends; message_type is
                    // fixed, so only the form values and the date change between submits.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("position", position);
                    data.put("comments", comments);
                    data.put("phone_home", phoneHome);
                    data.put("phone", phoneMobile);
                    data.put("full_name", name);
                    data.put("email", email);
                    data.put("message_type", "employee_referral");
                    data.put("date", date);

                    // Without a network no request is sent and the no-internet dialog is shown.
                    if (AppController.isNetworkAvailable()) {

                        AppController appController = AppController.getInstance();
                        HashMap<String, String> headers = appController.getHeaders();

                        // The callback is this fragment, so the reply is delivered to onSuccess or
                        // onFailure below with type REFERRAL.
                        RestService.getInstance(context).referral(headers, data, new MyCallback<>(context, EmployeeReferralFragment.this, true, context.getString(R.string.requesting), Constants.RequestType.REFERRAL));
                    } else {
                        AppController.showDialog((Activity) context, true, getString(R.string.error), getString(R.string.no_internet_connection));
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType type) {

        // The throwable's message is tried as JSON; when it parses and has an "email" key, that
        // text is shown first. A null message skips parsing, and a non-JSON one throws
        // JSONException, which is only printed.
        String errorbody = t.getLocalizedMessage();
        try {
            if (errorbody != null) {
                JSONObject json = new JSONObject(errorbody);
                if (json.has("email")) {
                    AppController.showDialog((Activity) context, true, context.getString(R.string.message), json.getString("email"));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Runs after the block above in every case, so a message carrying an "email" key leads to
        // two dialogs in a row.
        AppController.showDialog(getActivity(), true, getString(R.string.error), t.getLocalizedMessage());

    }

    @Override
    public void onSuccess(Response response, Constants.RequestType type) {
        // The response body and type are not read; any successful reply gives the same message.
        AppController.showDialog(getActivity(), false, getString(R.string.message), getString(R.string.successfully_submit));
    }
}
