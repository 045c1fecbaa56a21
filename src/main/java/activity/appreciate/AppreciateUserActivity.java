/*
 * Runs a screen where the user appreciates one colleague by picking a strength, filling in a
 * subject and a message, and optionally setting award points, then confirming and sending it.
 * onCreate wires the views and requests the colleague's profile. The profile reply fills the
 * header and triggers the strengths request, and the strengths reply fills the list and may lock
 * the point amount. A tap on a strength copies its template into the fields. Done or Award runs
 * validateAndConfirm, which opens a confirm dialog whose callback, onConfirm, sends the
 * endorsement. The request callbacks share userProfile, strengthsResponse, selectedIndex and
 * pointsLocked.
 */
package activity.appreciate;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rewardz.knrewards.BuildConfig;
import com.rewardz.knrewards.R;

import java.util.HashMap;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AppSettings;
import unnamed.AppreciateConfirmDialog;
import unnamed.AppreciationSummary;
import unnamed.EndorseStrengthRequest;
import unnamed.UserProfile;
import android.support.v4.app.FragmentTransaction;
import com.bumptech.glide.Glide;
import unnamed.Constants.RequestType;
import unnamed.StrengthsAdapter;

import utils.AppController;
import utils.BaseActivity;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Acts as the callback for all three network requests; onSuccess and onFailure tell them apart by
 * RequestType rather than by separate listener objects.
 */
public class AppreciateUserActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AppreciateConfirmDialog.OnConfirmListener, RestCallback {
    private CircleImageView profileImage;
    private TextView title, userName, departmentName, remainingPoints, email;
    private EditText messageInput, awardPointsInput,subjectInput;
    private RecyclerView strengthsList;
    /**
     * Position in strengthsResponse.strengths of the last tapped strength; validateAndConfirm and
     * onConfirm read it, and it has meaning only once strengthSelected is true.
     */
    private int selectedIndex;
    /**
     * Name of the tapped strength, passed to the confirm dialog.
     */
    private String selectedStrengthName;
    private AppreciationSummary strengthsResponse;
    private UserProfile userProfile;
    /**
     * strengthSelected becomes true on the first tap and is never cleared. pointsLocked is set
     * from the strengths reply and blocks the plus and minus buttons, and stops a strength tap
     * from overwriting the amount.
     */
    private boolean strengthSelected, pointsLocked = false;
    private AppSettings appSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appreciate_user);
        appSettings = AppSettings.getInstance(this);
        title = (TextView) findViewById(R.id.tvTitle);
        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        // A blank theme colour keeps the layout's colours, here and below.
        if (!appSettings.getThemeColor().trim().equals(""))
            tvDone.setTextColor(Color.parseColor(appSettings.getThemeColor()));
        final TextView tvCharCount = (TextView) findViewById(R.id.tv_char_count);
        userName = (TextView) findViewById(R.id.tv_username);
        departmentName = (TextView) findViewById(R.id.tv_dept_name);
        email = (TextView) findViewById(R.id.tvEmail);
        remainingPoints = (TextView) findViewById(R.id.tvRemainingPoint);
        TextView tvAward = (TextView) findViewById(R.id.tvAwardPoint);
        tvAward.setOnClickListener(this);
        profileImage = (CircleImageView) findViewById(R.id.civUserProfile);
        if (!appSettings.getThemeColor().trim().equals(""))
            profileImage.setBorderColor(Color.parseColor(appSettings.getThemeColor()));
        tvDone.setOnClickListener(this);
        messageInput = (EditText) findViewById(R.id.etMessage);
        subjectInput = (EditText) findViewById(R.id.etSubject);
        messageInput.setOnClickListener(this);
        subjectInput.setOnClickListener(this);
        awardPointsInput = (EditText) findViewById(R.id.etAwardPoint);

        LinearLayout llBottomAwardPoint = (LinearLayout) findViewById(R.id.llBottomAwardPoint);
        if (!appSettings.getThemeColor().trim().equals(""))
            llBottomAwardPoint.setBackgroundColor(Color.parseColor(appSettings.getThemeColor()));

       // A limit of 0 or -1 hides the award bar unless unlimited points are enabled; any other
       // limit shows it. For example, a limit of 50 shows it, and a limit of 0 without unlimited
       // points hides it.
       if(appSettings.getPointLimit()==0 || appSettings.getPointLimit()==-1)
        {
            llBottomAwardPoint.setVisibility(View.GONE);
            if(appSettings.hasUnlimitedPoints())
            llBottomAwardPoint.setVisibility(View.VISIBLE);
        }
        else
        {
            llBottomAwardPoint.setVisibility(View.VISIBLE);
        }

        TextView tvPlusPoint = (TextView) findViewById(R.id.tvPlus);
        TextView tvMinusPoint = (TextView) findViewById(R.id.tvMinus);

        tvPlusPoint.setOnClickListener(this);
        tvMinusPoint.setOnClickListener(this);
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(this);
        strengthsList = (RecyclerView) findViewById(R.id.rvStrengths);

        LinearLayoutManager linearLayoutManager = new     LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        // Undoes the reverse flag given to the constructor just above, so the horizontal list runs
        // in normal order.
        linearLayoutManager.setReverseLayout(false);
        strengthsList.setLayoutManager(linearLayoutManager);

        // For these two application IDs the email line is hidden; onSuccess still sets its text.
        if (BuildConfig.APPLICATION_ID.equals("com.example.clientone") ||
                BuildConfig.APPLICATION_ID.equals("com.example.clienttwo")) {
            email.setVisibility(View.GONE);
        }

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the trimmed text, the same measure validateAndConfirm checks against 100,
                // so "  hi  " shows 2 and blank text clears the label.
                int charCount = s.toString().trim().length();
                if (charCount > 0) {
                    // The plural resource picks its form from the count and formats the number
                    // into it, then the "entered" word is appended.
                    tvCharCount.setText(String.format("%s %s",  getResources().getQuantityString(R.plurals.character_count, charCount, charCount), getString(R.string.entered)));
                } else {
                    tvCharCount.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Load the user's profile; the strengths are fetched once it arrives
        HashMap<String, String> headers = AppController.getInstance().getHeaders();
        // Falls back to -1 when the extra is missing; the key is sent to the server as a string.
        int userPk=getIntent().getIntExtra("appreciate_user_pk", -1);
        String pk=String.valueOf(userPk);

        // The reply comes back through onSuccess or onFailure tagged USER_PROFILE, while the
        // loading text is shown.
        RestService.getInstance(this).getUserProfile(
                headers,
                pk,
                new MyCallback<UserProfile>(this, this, true, getString(R.string.loading_profile), RequestType.USER_PROFILE));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Done and Award both run the same validation before anything is sent.
            case R.id.tvDone:
                validateAndConfirm();
                break;

            case R.id.tvAwardPoint:
                validateAndConfirm();
                break;


            case R.id.ivBack:
                finish();
                break;

            // Tapping a text field re-enables focus and the cursor, takes focus and toggles the
            // soft keyboard so the user can type at once.
            case R.id.etMessage:
                messageInput.setClickable(true);
                messageInput.setCursorVisible(true);
                messageInput.setFocusable(true);
                messageInput.setFocusableInTouchMode(true);
                messageInput.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                break;

            case R.id.etSubject:
                subjectInput.setClickable(true);
                subjectInput.setCursorVisible(true);
                subjectInput.setFocusable(true);
                subjectInput.setFocusableInTouchMode(true);
                subjectInput.requestFocus();

                InputMethodManager inputMethodManager2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager2.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                break;

            case R.id.etAwardPoint:
                awardPointsInput.setClickable(true);
                awardPointsInput.setCursorVisible(true);
                awardPointsInput.setFocusable(true);
                awardPointsInput.setFocusableInTouchMode(true);
                awardPointsInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                break;

            case R.id.tvPlus:
                // Once the server has fixed the amount, both buttons only show the cannot-edit
                // message.
                if (pointsLocked) {
                    AppController.getInstance().showDialog(this, false, getString(R.string.message), getString(R.string.cannot_edit));
                } else {
                    int currentAmount = 0;
                    // An empty field counts as 0. With a limit of 50, the first tap gives 5; at
                    // 50, another tap would give 55, which is over the limit, so the field stays
                    // unchanged.
                    if (!awardPointsInput.getText().toString().equals("")) {
                        currentAmount=  Integer.parseInt(awardPointsInput.getText().toString());
                    }
                    // Steps up by 5 while the new amount stays within the limit, with no bound
                    // when points are unlimited.
                    if (currentAmount + 5 <= appSettings.getPointLimit() || appSettings.hasUnlimitedPoints()) {
                        int newAmount = currentAmount + 5;
                        awardPointsInput.setText(String.valueOf(newAmount));
                    }
                }
                break;

            case R.id.tvMinus:
                if (pointsLocked) {
                    AppController.getInstance().showDialog(this, false, getString(R.string.message), getString(R.string.cannot_edit));
                } else {
                    String amountText = awardPointsInput.getText().toString();
                    // For example, 12 becomes 7 and then 2, and a further tap leaves 2, so this
                    // button never makes the amount negative.
                    int amount = amountText.equals("") ? 0 : Integer.parseInt(amountText);
                    // Steps down by 5, and only from an amount of 5 or more.
                    if (amount >= 5) {
                        amount -= 5;
                        awardPointsInput.setText(String.valueOf(amount));
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {
        switch (requestType) {
            // Endorsement errors have square brackets and double quotes stripped before display,
            // so ["Already sent"] shows as Already sent; other request types show the message
            // unchanged.
            case P2P_ENDORSE_STRENGTH:
                String errorMessage = t.getLocalizedMessage();
                errorMessage = errorMessage.replace("[", "");
                errorMessage = errorMessage.replace("]", "");
                errorMessage = errorMessage.replace("\"", "");
                AppController.getInstance().showAlert(this, android.R.color.holo_red_dark, getString(R.string.error), errorMessage);
                break;

            default:
                AppController.getInstance().showAlert(this, android.R.color.holo_red_dark, getString(R.string.error), t.getLocalizedMessage());
                break;
        }
    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        switch (requestType) {
            case USER_PROFILE:
                // The profile kept here supplies the name for the title, the alerts and the
                // confirm dialog, and the key used in onConfirm.
                userProfile = (UserProfile) response.body();
                // The verb depends on the build: a package name containing the given text gets
                // "nominate", the given application ID gets "recognize", and every other build
                // keeps "appreciate". The package check runs first; the same choice recurs in the
                // thank-you and validation messages.
                String appreciateWord= this.getString(R.string.appreciate);
                if (this.getPackageName().contains("clientfour")) {
                    appreciateWord = this.getString(R.string.nominate);
                } else if(BuildConfig.APPLICATION_ID.equals("com.example.clientthree")) {
                    appreciateWord = this.getString(R.string.recognize);
                }
                title.setText(String.format("%s %s", appreciateWord, userProfile.firstName));
                userName.setText(String.format("%s %s", userProfile.firstName, userProfile.lastName));
                departmentName.setText(userProfile.departmentName);
                email.setText(userProfile.email);
                // The picture path in the profile is relative, so the configured base URL is
                // prefixed; Glide loads the image into the view asynchronously.
                String profilePicUrl = AppController.getInstance().getBaseUrl() + userProfile.profilePicUrl;
                Glide.with(this).load(profilePicUrl).into(profileImage);

                // These headers are built here from the user agent and the stored token in "Token
                // <value>" form, rather than taken from getHeaders as the other requests do.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("USER-AGENT", AppController.getInstance().getUserAgent());
                headers.put("Authorization", "Token " + AppSettings.getInstance(this).getAuthToken());
                // Strengths are requested only after the profile arrives. This means userProfile
                // is set before any strength can be tapped.
                RestService.getInstance(this).getP2PUserStrengths(
                        headers,
                        new MyCallback<AppreciationSummary>(this, this, true, getString(R.string.loading_strengths), RequestType.P2P_USERS_STRENGTHS));
                break;

            case P2P_USERS_STRENGTHS:
                strengthsResponse = (AppreciationSummary) response.body();
                StrengthsAdapter p2PStrengthsAdapter = new StrengthsAdapter(AppreciateUserActivity.this, strengthsResponse.strengths);
                strengthsList.setAdapter(p2PStrengthsAdapter);
                // The listener is assigned after the adapter is attached; taps on strengths reach
                // onItemClick through it.
                p2PStrengthsAdapter.itemClickListener = this;

                // A null count hides the line. Otherwise the text is shown as sent, and it is
                // parsed only to pick the plural form, so "3" shows as "3" followed by the plural
                // wording for 3.
                String appreciationLeft = strengthsResponse.appreciationLeft;
                if (appreciationLeft != null) {
                    remainingPoints.setVisibility(View.VISIBLE);
                    remainingPoints.setText(String.format("%s %s",
                            appreciationLeft,
                            getResources().getQuantityString(R.plurals.message_appreciations_remaining, Integer.parseInt(appreciationLeft))));
                } else {
                    remainingPoints.setVisibility(View.GONE);
                }

                int appreciationValue = strengthsResponse.appreciationValue;
                // A positive server value fixes the amount: the field is greyed out, made
                // non-focusable and filled with that value. A value of 0 or less leaves the field
                // editable.
                pointsLocked = appreciationValue > 0;
                if (pointsLocked) {
                    awardPointsInput.setBackgroundColor(Color.parseColor("#cccccc"));
                    awardPointsInput.setClickable(false);
                    awardPointsInput.setFocusable(false);
                    awardPointsInput.setFocusableInTouchMode(false);
                    awardPointsInput.setCursorVisible(false);
                    awardPointsInput.setText(String.valueOf(appreciationValue));
                }
                break;

            case P2P_ENDORSE_STRENGTH:
                String appreciatedText = this.getString(R.string.thanks_for_appreciating);
                if (this.getPackageName().contains("clientfour")) {
                    appreciatedText = this.getString(R.string.thanks_for_nominating);
                } else if(BuildConfig.APPLICATION_ID.equals("com.example.clientthree")) {
                    appreciatedText = this.getString(R.string.thanks_for_recognizing);
                }
                // The thank-you message ends with the colleague's first name, taken from the
                // profile loaded earlier.
                String alertMessage = appreciatedText +" " + userProfile.firstName;
                AppController.getInstance().showAlert(AppreciateUserActivity.this, android.R.color.holo_blue_light, getString(R.string.message), alertMessage);
                // Closes the screen 2.5 seconds after the success alert is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2500);

                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Overwrites whatever the user has typed with the tapped strength's template message and
        // subject.
        strengthSelected = true;
        selectedIndex = position;
        messageInput.setText(strengthsResponse.strengths.get(position).message);

        subjectInput.setText(strengthsResponse.strengths.get(position).subject);
        // Points are copied only when not locked and the limit is not -1. For example, with a
        // limit of -1 the current amount is kept.
        if (!pointsLocked && appSettings.getPointLimit()!=-1) {
            awardPointsInput.setText(String.valueOf(strengthsResponse.strengths.get(position).points));
        }
        // Kept for the confirm dialog; the request itself uses the strength id, looked up again
        // through selectedIndex.
        selectedStrengthName = strengthsResponse.strengths.get(position).name;
    }

    /**
     * Checks run in order and only the first failure is reported: a strength is selected, the
     * subject is not blank, the message is not blank, and the trimmed message has at least 100
     * characters. Only when all pass is the confirm dialog shown.
     */
    private void validateAndConfirm() {
        if (!strengthSelected) {
            String alertMessage= this.getString(R.string.select_at_least_one_strengths);
            if (this.getPackageName().contains("clientfour")) {
                alertMessage = this.getString(R.string.select_at_least_one_strengths_to_nominate);
            } else if(BuildConfig.APPLICATION_ID.equals("com.example.clientthree")) {
                alertMessage = this.getString(R.string.select_at_least_one_strengths_to_recognize);
            }
            // The profile may have failed to load; the name is then left out.
            alertMessage= alertMessage+" " + (userProfile == null ? "" : userProfile.firstName);
            AppController.getInstance().showAlert(this, android.R.color.holo_red_light, getString(R.string.error), alertMessage);
        }
        else if (subjectInput.getText().toString().trim().equals("")){
            // The subject and message prompts name the selected strength, found through
            // selectedIndex.
            String alertMessage = getString(R.string.add_subject_related_to) +" "+ strengthsResponse.strengths.get(selectedIndex).name;
            AppController.getInstance().showAlert(AppreciateUserActivity.this, android.R.color.holo_red_light, getString(R.string.error), alertMessage);
            // setError also marks the field itself, in addition to the alert.
            subjectInput.setError(alertMessage);
        }
        else if (messageInput.getText().toString().trim().equals("")) {
            String alertMessage = getString(R.string.add_message_related_to) +" "+ strengthsResponse.strengths.get(selectedIndex).name;
            AppController.getInstance().showAlert(AppreciateUserActivity.this, android.R.color.holo_red_light, getString(R.string.error), alertMessage);
            messageInput.setError(alertMessage);
        }
        else if (messageInput.getText().toString().trim().length() < 100) {
            String alertMessage = getString(R.string.character_limit_error_message);
            AppController.getInstance().showAlert(AppreciateUserActivity.this, android.R.color.holo_red_light, getString(R.string.error), alertMessage);
            messageInput.setError(alertMessage);
        }
        else {
            // The dialog receives the message, first name, trimmed points text and strength name
            // as arguments and is added under a tag; confirming it calls onConfirm.
            AppreciateConfirmDialog appreciateConfirmDialog = AppreciateConfirmDialog.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("message", messageInput.getText().toString());
            bundle.putString("userName", userProfile.firstName);
            bundle.putString("point",  awardPointsInput.getText().toString().trim());
            bundle.putString("strength", selectedStrengthName);
            appreciateConfirmDialog.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(appreciateConfirmDialog, "ConfirmationMessage");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onConfirm(boolean notifyDepartment) {
        HashMap<String, String> headers = AppController.getInstance().getHeaders();
        // The shared headers are extended with a JSON content type because the request object is
        // sent as the body.
        headers.put("Content-Type", "application/json");

        EndorseStrengthRequest request = new EndorseStrengthRequest();
        request.user = userProfile.pk;
        request.message = messageInput.getText().toString();
        request.subject = subjectInput.getText().toString();
        // A blank amount is sent as 0 points, and " 25 " is sent as 25.
        request.points = awardPointsInput.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(awardPointsInput.getText().toString().trim());
        // Uses the same selectedIndex that validateAndConfirm checked, so the id matches the
        // strength named in the dialog.
        request.strength = strengthsResponse.strengths.get(selectedIndex).id;
        request.notifyDept = notifyDepartment;

        // The reply arrives in onSuccess or onFailure tagged P2P_ENDORSE_STRENGTH.
        RestService.getInstance(this).endorseStrength(
                headers,
                request,
                new MyCallback<>(this, this, true, getString(R.string.endorsing), RequestType.P2P_ENDORSE_STRENGTH)
        );
    }
}
