/*
 * Shows a user's profile: either the signed-in user's own, or another user's chosen by the
 * "pk_user" extra. From here the viewer can edit their own profile, appreciate another user, or
 * open the appreciation messages behind a listed strength. onCreate binds the views, applies the
 * stored theme colour and reads the intent flags that fix the viewing mode and the screen to
 * return to. onResume then requests the profile each time the screen resumes, and onSuccess fills
 * the views from the response. userPk and showOtherUser are shared by these steps and the click
 * handlers, and both back paths reopen MainActivity with an action matching where the user came
 * from.
 */
package activity.userprofile;

import activity.appreciate.AppreciateUserActivity;
import activity.appreciate.ShowAppreciateMessageActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants;
import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.CalendarHelper;
import com.bumptech.glide.Glide;
import unnamed.ProfileStrengthAdapter;
import unnamed.UserProfile;

import utils.AppController;
import utils.BaseActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class MyProfile extends BaseActivity implements ProfileStrengthAdapter.OnStrengthClickListener, RestCallback {

    public AppSettings preferences;
    private TextView username, deptName, realTitle, email, officialSentence, address, birthdate, strengthsLabel, rank, currentTier;
    LinearLayout backButton;
    CircleImageView profileImage;
    /**
     * Set once in onCreate from the "_show_other_user_profile_" extra. It decides which id
     * onResume requests, whether loaded names are saved to preferences, and whether the birthday
     * privacy flag applies.
     */
    private boolean showOtherUser = false;
    /**
     * Holds -1 until onCreate reads "pk_user" in other-user mode. onSuccess overwrites it with the
     * loaded profile's pk, so the appreciate button and strength clicks use the id the server
     * returned, including for the signed-in user.
     */
    private int userPk = -1;
    private String firstName, themeColor;
    private RecyclerView strengthsList;
    private Button appreciateButton;
    /**
     * These two flags choose the action extra in goBackToMain, and fromLeaderboard wins when both
     * are set.
     */
    private boolean fromLeaderboard = false;
    private boolean fromUserList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppState.refresh();
        setContentView(R.layout.activity_myprofile);

        TextView edit = (TextView) findViewById(R.id.edit);
        appreciateButton = (Button) findViewById(R.id.btnAppreciate);
        profileImage = (CircleImageView) findViewById(R.id.imageurl);

        preferences = new AppSettings(this);

        themeColor = preferences.getThemeColor();
        // A blank stored colour leaves the layout's default colours. A non-blank one must be in a
        // form Color.parseColor accepts, such as "#RRGGBB", or it throws.
        if (!themeColor.trim().equals("")) {
            edit.setTextColor(Color.parseColor(themeColor));
            profileImage.setBorderColor(Color.parseColor(themeColor));
        }

        // The rank row is hidden if either setting is on, and it stays hidden because nothing
        // later makes it visible again; onSuccess still writes the rank text into it.
        if (preferences.isRankHidden() || preferences.isLeaderboardDisabled()) {

            LinearLayout ll_rank = (LinearLayout) findViewById(R.id.lv_rank);
            ll_rank.setVisibility(View.GONE);

        }

        backButton = (LinearLayout) findViewById(R.id.back);

        username = (TextView) findViewById(R.id.tv_username);
        deptName = (TextView) findViewById(R.id.tv_dept_name);
        // Builds whose package name contains this text never show the department line. onSuccess
        // may still set its text, but it only ever hides the view and never makes it visible.
        if (getPackageName().contains("clienteight")) {
            deptName.setVisibility(View.GONE);
        }
        officialSentence = (TextView) findViewById(R.id.tv_official_sentence);
        realTitle = (TextView) findViewById(R.id.tv_real_title);
        email = (TextView) findViewById(R.id.tv_email);
        address = (TextView) findViewById(R.id.tv_address);
        birthdate = (TextView) findViewById(R.id.tv_birthdate);
        strengthsLabel = (TextView) findViewById(R.id.tv_strength);
        currentTier = (TextView) findViewById(R.id.tv_current_tier);
        strengthsList = (RecyclerView) findViewById(R.id.rvProfileStrengths);
        // The constructor asks for a reversed horizontal layout and the next line turns reversing
        // off again, so strengths run in normal left-to-right order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        linearLayoutManager.setReverseLayout(false);
        strengthsList.setLayoutManager(linearLayoutManager);

        rank = (TextView) findViewById(R.id.tv_user_rank);

        profileImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        showOtherUser = getIntent().getBooleanExtra("_show_other_user_profile_", false);
        fromLeaderboard = getIntent().getBooleanExtra("is_coming_from_leaderboard", false);
        fromUserList = getIntent().getBooleanExtra("is_coming_from_user_list", false);

        // Other-user mode hides the edit link. The appreciate button appears only when the stored
        // appreciation level is non-zero, and the signed-in user's own profile never shows it.
        if (showOtherUser) {
            userPk = getIntent().getIntExtra("pk_user", -1);
            edit.setVisibility(View.GONE);
            if (preferences.getAppreciationLevel() != 0) {
                //Show Appreciate button
                appreciateButton.setVisibility(View.VISIBLE);
                appreciateButton.setBackgroundResource(R.drawable.round_button_appreciate);
                // The cast expects round_button_appreciate to be a shape drawable. A blank theme
                // colour is skipped, as above.
                GradientDrawable bgShape = (GradientDrawable) appreciateButton.getBackground();
                if (!themeColor.trim().equals(""))
                    bgShape.setColor(Color.parseColor(preferences.getThemeColor()));
            } else {
                appreciateButton.setVisibility(View.GONE);
            }
        } else {
            edit.setVisibility(View.VISIBLE);
            appreciateButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goBackToMain();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EditProfile.class);
                startActivity(intent);
            }
        });

        // Sends userPk, which is the extra's value before the profile loads and the server's pk
        // once onSuccess has run.
        appreciateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfile.this, AppreciateUserActivity.class);
                intent.putExtra("appreciate_user_pk", userPk);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from EditProfile reloads fresh data. The path
        // argument is "current" for the signed-in user and the numeric pk otherwise; for example,
        // pk_user 42 gives "42", and a missing extra gives "-1".
        super.onResume();
        //Check Internet connection
        if (AppController.isNetworkAvailable()) {
            int id_to_fetch_user;
            if (showOtherUser) {
                id_to_fetch_user = userPk;
            } else {
                id_to_fetch_user = -1; //current user
            }

            HashMap<String, String> params = AppController.getInstance().getAuthHeaders();
            String id_to_fetch_user_string;
            id_to_fetch_user_string = showOtherUser ? String.valueOf(id_to_fetch_user) : "current";

            RestService.getInstance(MyProfile.this).getUserProfile(params, id_to_fetch_user_string,
                    new MyCallback<>(MyProfile.this, this, true, getString(R.string.loading_profile), Constants.RequestType.USER_PROFILE));

        } else {
            // Without a network no request is made, and the views keep whatever they already
            // showed.
            AppController.getInstance().showErrorDialog(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }

    }

    @Override
    public void onBackPressed() {
        // goBackToMain starts MainActivity and finishes this activity before the default back
        // handling runs.
        goBackToMain();
        super.onBackPressed();
    }

    private void goBackToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one, and the action extra tells it which section to open.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (fromLeaderboard) {
            intent.putExtra("action", "open_leaderboard");
        } else if (fromUserList) {
            intent.putExtra("action", "open_p2p");
        } else {
            intent.putExtra("action", Constants.DEFAULT_ACTION);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Parses with the server date format, then returns the day with its English ordinal suffix, a
     * space and the month format's output. Text that fails to parse is returned unchanged, and a
     * day outside 1 to 31 gives an empty string.
     */
    private static String formatBirthdate(String birthdateString) {
        SimpleDateFormat dayFormat = CalendarHelper.getDayFormat(), serverFormat = CalendarHelper.getServerDateFormat(), monthFormat = CalendarHelper.getMonthFormat();
        Date birthDate;
        try {
            birthDate = serverFormat.parse(birthdateString);
            int day = Integer.parseInt(dayFormat.format(birthDate));
            if (!(day <= 0 || day > 31)) {


                String daySuffix;
                //day proper suffix
                if (day >= 11 && day <= 13) {
                    daySuffix = "th";
                } else {
                    // Other days go by their last digit: 1 gives st, 2 gives nd, 3 gives rd, and
                    // anything else gives th. For example, 31 gives "31st", 23 gives "23rd" and 30
                    // gives "30th".
                    switch (day % 10) {

                        case 1:
                            daySuffix = "st";
                            break;
                        case 2:
                            daySuffix = "nd";
                            break;
                        case 3:
                            daySuffix = "rd";
                            break;
                        default:
                            daySuffix = "th";
                            break;

                    }
                }

                String dayAndMonthOfBirthday = day + daySuffix + " " + monthFormat.format(birthDate);
                return dayAndMonthOfBirthday;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            //failed to parse birthday - return as is
            return birthdateString;
        }
        //invalid birthday was sent
        return "";
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {

        // Every failure, whatever the request type, shows the throwable's localized message in an
        // error dialog.
        String message = t.getLocalizedMessage();
        AppController.getInstance().showErrorDialog(this, true, getString(R.string.error), message);


    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {


        switch (requestType) {

            case USER_PROFILE:

                // The body is expected to carry non-null departmentsList and strengths lists,
                // because both are read directly below.
                UserProfile userProfile = (UserProfile) response.body();
                StringBuilder deptNames = new StringBuilder();
                String prefix = "";

                // Joins department names with ", " by writing the separator before every name
                // except the first, so ["Sales", "Ops"] becomes "Sales, Ops".
                for (int i = 0; i < userProfile.departmentsList.size(); i++) {

                    deptNames.append(prefix);
                    prefix = ", ";
                    deptNames.append(userProfile.departmentsList.get(i));

                }

                if (userProfile.departmentsList.size() > 0) {
                    deptName.setSingleLine(true);
                    deptName.setSelected(true);
                    deptName.setText(deptNames.toString());
                } else {
                    deptName.setVisibility(View.GONE);
                }

                boolean isDobPublic = userProfile.isDobPublic;
                // The profile picture path is appended to the app's base URL, and Glide loads the
                // result into the circular image view.
                String image = AppController.getInstance().getBaseUrl() + userProfile.profilePicUrl;
                Glide.with(getApplicationContext()).load(image).into(profileImage);

                firstName = userProfile.firstName;


                // The button text is the chosen verb, a space, and the first name in upper case; a
                // first name of "ana" is shown as "ANA".
                if (showOtherUser) {
                    String appreciate_word = getString(R.string.appreciate);

                    // client-specific wording of the button
                    if (getPackageName().contains("clientseven")) {
                        // Builds whose package name contains this text use the nominate wording
                        // instead of appreciate.
                        appreciate_word = getString(R.string.nominate);
                    } else if ("com.sample.portal".equals("com.sample.clientone")) {
                        appreciate_word = getString(R.string.recognize);
                    }

                    String buttonText = String.format("%s %s", appreciate_word, firstName.toUpperCase());
                    appreciateButton.setText(buttonText);
                }

                // Only the signed-in user's own names and picture path are saved to preferences,
                // so viewing another user never overwrites them.
                if (!showOtherUser) {
                    preferences.setFirstName(userProfile.firstName);
                    preferences.setProfilePicUrl(userProfile.profilePicUrl);
                    preferences.setLastName((userProfile.lastName));
                }
                String userName = String.format("%s %s", userProfile.firstName, userProfile.lastName);
                username.setText(userName);
                String emailString = userProfile.email;
                // The email line appears only for a non-blank address, shown after the
                // get-in-touch text.
                if (emailString != null && !emailString.trim().equals("")) {
                    String showEmailString = String.format("%s %s", getString(R.string.get_in_touch), emailString);
                    email.setText(showEmailString);
                    if(showOtherUser && "com.sample.portal".equals("com.sample.clienttwo")) {
                        email.setVisibility(View.GONE);
                    }
                    else{
                        email.setVisibility(View.VISIBLE);
                    }
                } else {
                    email.setVisibility(View.GONE);
                }

                String birthdateString = userProfile.dateOfBirth;
                // The literal text "null" is treated the same as a missing date.
                if (birthdateString != null && !birthdateString.trim().equals("") && !birthdateString.equals("null")) {

                    birthdate.setVisibility(View.VISIBLE);

                    String dob = formatBirthdate(birthdateString);
                    String showDateOfBirth = String.format("%s %s", getString(R.string.birthday), dob);

                    birthdate.setText(showDateOfBirth);
                    // Another user's birthday stays hidden unless the profile marks it public,
                    // while a signed-in user with a stored date always sees their own.
                    if (showOtherUser && !isDobPublic) {
                        birthdate.setVisibility(View.GONE);
                    }
                } else {
                    birthdate.setVisibility(View.GONE);
                }


                rank.setText(String.valueOf(userProfile.rank));


                String addressString = userProfile.address;

                // The second address line is joined with a comma and no space, so "A" and "B" give
                // "A,B". A blank second line leaves only the first.
                if (addressString != null && !addressString.trim().equals("")) {
                    address.setVisibility(View.VISIBLE);
                    String address2String = userProfile.address2;
                    String completeAddress = addressString;
                    if (address2String != null && !address2String.trim().equals("")) {
                        completeAddress = String.format("%s,%s", addressString, address2String);

                    }
                    address.setText(completeAddress);
                } else {
                    address.setVisibility(View.GONE);
                }

                String rTitleString = userProfile.realTitle;
                if (rTitleString != null && !rTitleString.trim().equals("")) {
                    realTitle.setVisibility(View.VISIBLE);
                    // The real title is shown wrapped in double quotes.
                    rTitleString = String.format("%s%s%s", "\"", rTitleString, "\"");
                    realTitle.setText(rTitleString);
                } else {
                    realTitle.setVisibility(View.GONE);
                }

                String roleString = userProfile.officialTitle;
                // rTitleString now holds the quoted real title whenever one exists, so this branch
                // runs for any user with a real title. The sentence then reads: the my-role-is
                // text, the official title, then the but-known-as text. All branches expect
                // officialTitle to be non-null.
                if (rTitleString != null && !rTitleString.trim().equals("") && !roleString.trim().equals("")) {
                    officialSentence.setVisibility(View.VISIBLE);
                    rTitleString = String.format("%s %s %s", getString(R.string.my_role_is), roleString, getString(R.string.but_known_as));
                    officialSentence.setText(rTitleString);
                } else if (!roleString.trim().equals("")) {
                    officialSentence.setVisibility(View.VISIBLE);
                    rTitleString = String.format("%s %s", getString(R.string.my_role_is), roleString);
                    officialSentence.setText(rTitleString);
                } else {
                    officialSentence.setVisibility(View.GONE);
                }

                // For this exact package name, the title, role sentence and address are hidden
                // after being filled.
                if (getPackageName().equalsIgnoreCase("com.sample.clientsix")) {
                    realTitle.setVisibility(View.GONE);
                    officialSentence.setVisibility(View.GONE);
                    address.setVisibility(View.GONE);
                }

                if ("com.sample.portal".equals("com.sample.clientthree")) {
                    address.setVisibility(View.GONE);
                }

                userPk = userProfile.pk;

                String you_are_in = getString(R.string.you_are_in);
                if (showOtherUser) {
                    you_are_in = getString(R.string.user_is_in);
                }
                if (userProfile.currentTier != null) {
                    if ("com.sample.portal".equals("com.sample.clientfour")) {
                        currentTier.setVisibility(View.VISIBLE);
                        currentTier.setText(String.format("%s %s %s", you_are_in, userProfile.currentTier, getString(R.string.tier)));
                    }
                }

                if ("com.sample.portal".equals("sample.staff.clientfive")) {
                    email.setVisibility(View.GONE);
                }

                if (userProfile != null) {
                    // The strengths label and list appear only when there is at least one
                    // strength. The adapter receives the theme colour, the profile's
                    // hideAppreciation flag and the viewing mode.
                    if (userProfile.strengths.size() > 0) {
                        strengthsLabel.setVisibility(View.VISIBLE);
                        ProfileStrengthAdapter strengthAdapter = new ProfileStrengthAdapter(MyProfile.this, userProfile.strengths, themeColor, userProfile.hideAppreciation, showOtherUser);
                        strengthsList.setAdapter(strengthAdapter);
                    }
                }
                break;
        }

    }

    @Override
    public final void onStrengthClicked(int pk, String name_of_strength) {
        Intent appreciateMessage = new Intent(MyProfile.this, ShowAppreciateMessageActivity.class);
        appreciateMessage.putExtra("strength_pk", pk);
        appreciateMessage.putExtra("strength_name", name_of_strength);
        appreciateMessage.putExtra("user_pk", userPk);
        appreciateMessage.putExtra("can_share_appreciations", !showOtherUser);
        startActivity(appreciateMessage);
    }
}
