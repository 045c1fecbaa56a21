/*
 * Hosts the main screen: a navigation drawer and one fragment container whose content is swapped
 * by the drawer and by listener callbacks from the hosted fragments. On creation it can show a
 * popup for a push notification carried in the launch intent. Confirming the popup marks the
 * notification read through the REST service and, on success, opens the matching detail screen or
 * link. It also syncs steps: it builds a Fitness API client, subscribes to cumulative steps, reads
 * today's total or a backfill range in background tasks, and posts the entries, with stepsPending
 * ordering a backfill before the daily read. Every REST result returns through onSuccess and
 * onFailure, keyed by request type, and the static instance, drawerLayout and fitnessClient fields
 * are shared with other code and with the static nested tasks.
 */
package activity.userprofile;

import activity.event.EventDetailActivity;
import activity.rewardz.RewardzDetailActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import android.support.v7.app.AlertDialog;
import unnamed.Constants;
import unnamed.AppInitializer;
import unnamed.AppSettings;
import android.support.v4.view.GravityCompat;
import unnamed.CalendarMonthFragment;
import unnamed.CalendarPagerFragment;
import com.google.android.gms.common.ConnectionResult;
import unnamed.LogoutHandler;
import com.google.android.gms.fitness.result.DailyTotalResult;
import unnamed.DashboardFragment;
import unnamed.DashboardFragment2;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.data.DataSource;
import unnamed.DepartmentListFragment;
import unnamed.FilterListener;
import unnamed.FacilityFragment;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.Fitness;
import android.support.v4.app.FragmentTransaction;
import com.google.android.gms.common.api.GoogleApiClient;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import unnamed.HistoryFragment;
import unnamed.HodViewFragment;
import unnamed.IndexListener;
import unnamed.LeaderboardContainerFragment;
import unnamed.LeaderboardFilterFragment;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.NotificationsFragment;
import unnamed.DepartmentDetailsFragment;
import unnamed.PointsFragment;
import unnamed.ReceiptUploadStatusFragment;
import unnamed.ReferralFragment;
import unnamed.ReferralTabsFragment;
import unnamed.RewardsFragment3;
import unnamed.SHealthSession;
import unnamed.SettingsFragment;
import unnamed.StepsResponse;
import unnamed.ToggleListener;
import unnamed.TrackersFragment;
import unnamed.UsersFragment;
import com.bumptech.glide.Glide;

import utils.AppController;
import utils.BaseActivity;

public class MainActivity extends BaseActivity implements FilterListener, IndexListener, ToggleListener, NavigationDrawerFragment.NavigationDrawerCallbacks, RestCallback {

    /**
     * Points at the most recently created activity; getInstance and the health data resolution
     * dialog read it, and it stays null until an onCreate has run.
     */
    public static MainActivity instance;
    /**
     * Static so that openDrawer and other callers can reach the drawer without a reference to this
     * activity; it is assigned in onCreate.
     */
    public static DrawerLayout drawerLayout;
    public AppSettings sessionManager;
    /**
     * True for two seconds after a back press at the root of the back stack; a second press inside
     * that window lets the activity finish.
     */
    boolean backPressedOnce = false;
    /**
     * The health data store. The connection listener builds the permission manager and session
     * from it, and disconnectHealth and onDestroy disconnect it when it is non-null.
     */
    public HealthDataStore healthConnection;
    private NavigationDrawerFragment drawerFragment;
    /**
     * Static because the nested AsyncTasks are static classes and read the client from their
     * background threads; connectFitness replaces it each time it runs.
     */
    public static GoogleApiClient fitnessClient;
    /**
     * True while a resolution activity for a failed Fitness connection is open, so a repeated
     * failure does not launch a second one; onActivityResult clears it for request code 1.
     */
    private boolean authPending = false;
    /**
     * Formats the date_time of every step entry that is posted, as date, time and numeric zone
     * offset; it is used only from the main thread, since SimpleDateFormat is not thread-safe.
     */
    SimpleDateFormat timestampFormat;
    /**
     * Day-only format used for the stored sync date and for the start and end of the backfill
     * range.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Shared buffer that each read task and collectSteps replace with a new list before filling
     * and posting it.
     */
    private ArrayList<StepsResponse.StepEntry> stepEntries;
    /**
     * True while a backfill post is in flight; ReadStepsTask does not post while it is set, and
     * sendStepsReceiveIntent starts the daily read and clears it.
     */
    private boolean stepsPending = false;
    /**
     * Set by showHistory; when true, a back press on a visible HistoryFragment switches its tab
     * instead of popping the back stack.
     */
    private boolean historyMode = false;
    SimpleDateFormat dayFormat;
    /**
     * The permission keys checked when the health data store connects; any key not yet granted
     * triggers a permission request.
     */
    public Set<HealthPermissionManager.PermissionKey> requiredPermissions;
    /**
     * Created anew on each health data connection and started only once every required permission
     * is granted; disconnectHealth removes its observer.
     */
    private SHealthSession healthSession;
    /**
     * True between onResume and onPause; the health data connection-failure dialog is shown only
     * while it is true.
     */
    private boolean resumed;
    /**
     * Read once in onCreate; onResume skips step syncing when it is "0" or empty.
     */
    private String userId;

    /**
     * Both formats use an English locale so digits and separators do not depend on the device
     * language.
     */
    public MainActivity() {
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH);
        dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        sessionManager = new AppSettings(getApplicationContext());
        // Restores the pending flag after recreation so a resolution that is already showing is
        // not launched a second time when the client fails again.
        if (savedInstanceState != null) {
            authPending = savedInstanceState.getBoolean("auth_state_pending");
        }
        AppInitializer.init();
        userId = sessionManager.getUserId();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer fragment is set up with the layout found just above, so the layout lookup has
        // to come first.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setup(
                R.id.navigation_drawer,
                drawerLayout);
        // close the drawer at the start edge
        drawerLayout.closeDrawer(GravityCompat.START);
        // The popup path runs only when the launch intent carries is_push_received set to true; an
        // intent without the extra reads as false.
        if (getIntent().hasExtra("is_push_received") && getIntent().getBooleanExtra("is_push_received", false)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String imageurl = bundle.getString("push_image_url");
                String pk = bundle.getString("push_pk");
                String pushobjecttype = bundle.getString("push_object_type");
                String pushobjectid = bundle.getString("push_object_id");
                String pushmessage = bundle.getString("push_message");
                String pushurl = bundle.getString("push_url");
                // The push extras carry the object id as text, so both the literal string "null"
                // and an empty string count as no object and no popup is shown.
                if (!(pushobjectid.equals("null") || pushobjectid.equals(""))) {
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    View view = layoutInflater.inflate(R.layout.push_notification_popup, null);
                    TextView popupmessage = (TextView) view.findViewById(R.id.popupeventmessage);
                    // The condition tests one string literal against another, so its result is the
                    // same on every run.
                    if ("com.example.loyaltyapp".contains("partnera")) {
                        popupmessage.setVisibility(View.INVISIBLE);
                    }
                    TextView popupmessage1 = (TextView) view.findViewById(R.id.popupeventmessage1);
                    ImageView userImage = (ImageView) view.findViewById(R.id.userimage);
                    popupmessage1.setText(pushmessage);
                    Button view_more_center = (Button) view.findViewById(R.id.view_morelable_center);
                    Button btnsubmit = (Button) view.findViewById(R.id.submit);
                    Button view_more_bottom = (Button) view.findViewById(R.id.view_morelable);
                    // A non-blank theme color turns all three buttons white-on-color with rounded
                    // corners and one shared drawable; the value must be a string Color.parseColor
                    // accepts, such as a #RRGGBB hex code.
                    String brandColor = sessionManager.getThemeColor();
                    if (!brandColor.trim().equals("")) {
                        view_more_center.setTextColor(Color.WHITE);
                        view_more_bottom.setTextColor(Color.WHITE);
                        btnsubmit.setTextColor(Color.WHITE);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setCornerRadius(45f);
                        gradientDrawable.setColor(Color.parseColor(brandColor));
                        view_more_center.setBackground(gradientDrawable);
                        view_more_bottom.setBackground(gradientDrawable);
                        btnsubmit.setBackground(gradientDrawable);
                    }
                    // The header starts as the raw object type, and the branches below replace or
                    // hide it for each known type; other types keep the raw text.
                    popupmessage.setText(pushobjecttype);
                    view_more_bottom.setText(getString(R.string.ok));
                    view_more_center.setText(getString(R.string.ok));
                    // The outer test compares against the none string resource, while the inner
                    // tests compare against the literal "None" ignoring case; the button text
                    // changes only when the push URL is usable, that is non-null, not blank and
                    // not the text "null".
                    if (pushobjecttype.equals(getString(R.string.none)) || pushobjecttype.equals("Survey"))

                    {
                        popupmessage.setText(getString(R.string.none));
                        popupmessage.setVisibility(View.GONE);
                        if (pushurl != null && !pushurl.trim().equals("") && !pushurl.equals("null") && pushobjecttype.equalsIgnoreCase("None")) {
                            view_more_bottom.setText(getString(R.string.view_more));
                            view_more_center.setText(getString(R.string.view_more));
                        } else if (pushurl != null && !pushurl.trim().equals("") && !pushurl.equals("null") && pushobjecttype.equalsIgnoreCase("Survey")) {
                            view_more_bottom.setText(getString(R.string.take_survey));
                            view_more_center.setText(getString(R.string.take_survey));
                        }
                    } else if (pushobjecttype.equals(getString(R.string.repeated_event))) {
                        popupmessage.setText("");
                    } else if (pushobjecttype.equals(getString(R.string.event))) {
                        popupmessage.setText(getString(R.string.event));
                        view_more_center.setText(getString(R.string.view_detail));
                    } else if (pushobjecttype.equals(getString(R.string.reward))) {
                        popupmessage.setText(getString(R.string.reward));
                        view_more_center.setText(getString(R.string.view_detail));
                    } else if (pushobjecttype.equals("Point allocation")) {
                        popupmessage.setVisibility(View.GONE);
                    }
                    // A remote image is loaded from the app's image base URL plus the given path
                    // at 120 dp square; without one, a bundled icon picked by object type is shown
                    // at 60 dp, and unmatched types keep the layout's image.
                    if (!imageurl.equals("null") && !imageurl.equals("")) {
                        userImage.getLayoutParams().height = dpToPx(120);
                        userImage.getLayoutParams().width = dpToPx(120);
                        Glide.with(this).load(AppController.getInstance().getImageBaseUrl() + imageurl).into(userImage);
                    } else {
                        userImage.getLayoutParams().height = dpToPx(60);
                        userImage.getLayoutParams().width = dpToPx(60);
                        if (pushobjecttype.equals(getString(R.string.none)) || pushobjecttype.equalsIgnoreCase("Survey")) {
                            userImage.setImageResource(R.drawable.announcements_new);
                        } else if (pushobjecttype.equals(getString(R.string.announcement))) {
                            userImage.setImageResource(R.drawable.announcements_new);
                        } else if (pushobjecttype.equals(getString(R.string.repeated_event))) {
                            userImage.setImageResource(R.drawable.greetings_new);
                        } else if (pushobjecttype.equals(getString(R.string.event))) {
                            userImage.setImageResource(R.drawable.events_new);
                        } else if (pushobjecttype.equals(getString(R.string.point_allocation))) {
                            userImage.setImageResource(R.drawable.greetings_new);
                        } else if (pushobjecttype.equals(getString(R.string.reward))) {
                            userImage.setImageResource(R.drawable.greetings_new);
                        }
                    }
                    // Setting a listener makes the logo clickable, so taps on it are consumed by
                    // the logo and do not reach the views beneath it.
                    RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.logo);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    builder.setView(view);
                    // Kept in a field because markNotificationRead, called from the button
                    // listeners, must dismiss this dialog.
                    popupDialog = builder.create();
                    popupDialog.show();
                    // All three buttons do the same thing.
                    btnsubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markNotificationRead(pk, pushobjectid, pushobjecttype, pushurl);
                        }
                    });
                    // Messages of up to 70 characters show the centre button and hide the bottom
                    // one; for example, 70 characters takes this branch, while 71 keeps the
                    // layout's default visibility for both.
                    if (pushmessage.length() <= 70) {
                        view_more_center.setVisibility(View.VISIBLE);
                        view_more_bottom.setVisibility(View.GONE);
                    }
                    view_more_center.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markNotificationRead(pk, pushobjectid, pushobjecttype, pushurl);
                        }
                    });
                    view_more_bottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markNotificationRead(pk, pushobjectid, pushobjecttype, pushurl);
                        }
                    });
                }
            }
        }
        // When the is_data flag is absent or false, the user is sent through the non-cancelable
        // logout dialog.
        if (!sessionManager.preferences.getBoolean("is_data", false)) {
            showLogoutDialog();
        }
        if ("com.example.loyaltyapp".equalsIgnoreCase("com.example.partnera.staff")) {
            if (!sessionManager.preferences.getBoolean("AIA_1511_FORCE_LOGOUT", false)) {
                showLogoutDialog();
            } else {
                // When no work id is stored, one is requested over the network; the WORK_UNIQUE_ID
                // branch of onSuccess saves the id field from the reply.
                if (sessionManager.getWorkId().trim().equals("")) {
                    final String fbid = sessionManager.getFacebookId();
                    if (AppController.isNetworkAvailable()) {
                        RestService.destructor();
                        final String attachment = "https://graph.facebook.com/v2.11/" + fbid + "?access_token=YOUR_ACCESS_TOKEN";
                        RestService.getInstance(this).getWorkID(attachment, new MyCallback<>(this, this, false, "", Constants.RequestType.WORK_UNIQUE_ID));
                    }
                }
            }
        }
    }

    /**
     * Dismisses the popup first so it closes even when offline. Online, it keeps the object id,
     * type and URL in fields, because onSuccess receives only the response and request type and
     * needs them to choose where to navigate. Offline, an alert is shown and no navigation
     * follows.
     */
    private void markNotificationRead(String pk, String objectId, String objectType, String pushUrl) {
        popupDialog.dismiss();
        if (AppController.isNetworkAvailable()) {
            this.objectId = objectId;
            this.objectType = objectType;
            this.pushUrl = pushUrl;
            HashMap<String, String> headers = AppController.getInstance().getHeaders();
            RestService.getInstance(this).markNotificationAsRead(headers, pk, new MyCallback<>(this, this, false, getString(R.string.loading_data), Constants.RequestType.NOTIFICATION_READ));
        } else {
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    /**
     * A non-cancelable prompt whose only button clears the preference editor, the session and the
     * app controller's user data, opens LoginActivity and finishes this activity so that back does
     * not return to it.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.request));
        builder.setMessage(R.string.logout_login_setting);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                sessionManager.editor.clear().apply();
                sessionManager.clearSession();
                AppController.getInstance().clearUserData();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * With logoutOnYes, Yes runs LogoutHandler and the No button is hidden once the dialog is shown.
     * Otherwise Yes opens ChangePassword with changing_within_app set and finishes this activity.
     */
    public final void showConfirmDialog(String title, String message, final boolean logoutOnYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (logoutOnYes) {
                    new LogoutHandler(MainActivity.this, true);
                } else {
                    Intent intent = new Intent(MainActivity.this, ChangePassword.class);
                    intent.putExtra("changing_within_app", true);
                    startActivity(intent);
                    finish();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The negative button can only be fetched and hidden after show(), because AlertDialog
        // creates its buttons when the dialog is first shown.
        if (logoutOnYes)
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    /**
     * Returns whatever onCreate last stored, so it is null until the first activity has been
     * created.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Opens the side drawer. The menu button of every screen in the container calls this.
     */
    public final void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the Fitness resolution started in onConnectionFailed; when it
        // succeeds, the client is connected again unless it is already connecting or connected.
        if (requestCode == 1) {
            authPending = false;
            if (resultCode == RESULT_OK) {
                if (!fitnessClient.isConnecting() && !fitnessClient.isConnected()) {
                    fitnessClient.connect();
                }
            }
        } else if (requestCode == 2) {
            // Codes 2 and 5 are forwarded only to a visible fragment in the container; any other
            // code goes only to the superclass.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (f != null && f.isVisible())
                f.onActivityResult(requestCode, resultCode, intent);

        } else if (requestCode == 5) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (f != null && f.isVisible())
                f.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button opens the drawer instead of navigating up.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records whether the history screen came from a summary, for onBackPressed, then replaces the
     * container with a back-stacked HistoryFragment.
     */
    private void showHistory(boolean fromSummary, String name, String color, String imageUrl, String slug) {
        this.historyMode = fromSummary;
        HistoryFragment historyFragment = HistoryFragment.newInstance(fromSummary, name, color, imageUrl, slug);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("history_tag");
        transaction.replace(R.id.container, historyFragment);
        transaction.commit();
    }

    /**
     * Opens the users screen for a department and organization. The arguments are set before
     * commit, and the fragment is not attached until the transaction runs, so it sees them on
     * creation.
     */
    private void showAppreciation(int department_pk, String department, int organization_pk, String organization) {
        UsersFragment usersFragment = new UsersFragment();
        Bundle args = new Bundle();
        args.putInt("department_pk", department_pk);
        args.putString("team_name", department);
        args.putInt("organization_pk", organization_pk);
        args.putString("org_name", organization);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("appreciate_tag");
        transaction.replace(R.id.container, usersFragment);
        usersFragment.setArguments(args);
        transaction.commit();

    }

    /**
     * Shared by onToggle and onIndexChanged: replaces the container with department details for
     * the given item, on the back stack.
     */
    private void showPerformance(int item) {
        DepartmentDetailsFragment frag = DepartmentDetailsFragment.newInstance(item);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("performance_tag");
        transaction.replace(R.id.container, frag);
        transaction.commit();
    }

    @Override
    public final void onDrawerDismissed() {
        // Item 0 turns orange and items 10 and 2 turn white, so tabViews needs at least 11
        // entries.
        if (drawerFragment != null) {
            drawerFragment.tabViews[0].setTextColor(Color.parseColor("#f59505"));
            drawerFragment.tabViews[10].setTextColor(Color.WHITE);
            drawerFragment.tabViews[2].setTextColor(Color.WHITE);
        }
    }

    @Override
    public final void onShareRequested(String name, String color, String imageUrl, String slug) {
        showHistory(true, name, color, imageUrl, slug);
    }

    /**
     * Toggles the leaderboard filter overlay: a visible overlay is popped, and otherwise one is
     * added under the tag FILTER, so the next call can find it, and fragment level 16 is recorded.
     */
    @Override
    public final void onTabUpdated(int filterId, int tabPosition) {
        LeaderboardFilterFragment filterFragment = (LeaderboardFilterFragment) getSupportFragmentManager().findFragmentByTag("FILTER");
        if (filterFragment != null && filterFragment.isVisible()) {
            getSupportFragmentManager().popBackStack();
        } else {
            filterFragment = LeaderboardFilterFragment.newInstance(filterId, tabPosition);
            getSupportFragmentManager().beginTransaction().add(R.id.container, filterFragment, "FILTER").commit();
            sessionManager.setFragmentLevel(16);
        }

    }

    /**
     * Does nothing at all when offline, not even the highlight. Position -1 highlights tab 3
     * because the month view opens from the calendar. Positions without a case, such as 2, only
     * change the highlight.
     */
    @Override
    public final void onTabSelected(int position, final int selection) {
        if (!AppController.isNetworkAvailable()) return;
        drawerFragment.highlightTab(position == -1 ? 3 : position);
        switch (position) {
            case -1:
                // Added rather than replaced, so the month view lies over the current fragment,
                // and back removes it through the back stack.
                CalendarMonthFragment calendarFragment = CalendarMonthFragment.newInstance(selection);
                FragmentTransaction calendarTransaction = getSupportFragmentManager().beginTransaction();
                calendarTransaction.addToBackStack("calendar_tag");
                calendarTransaction.add(R.id.container, calendarFragment, "calendar_month");
                calendarTransaction.commit();
                break;
            case 0:
                FragmentTransaction dashTransaction = getSupportFragmentManager().beginTransaction();
                Fragment dashFragment;
                // With the tabbed dashboard, the selection is passed to DashboardFragment.
                // Otherwise selection 0 shows DashboardFragment2 and any other value shows points;
                // only the points screen goes on the back stack, so the dashboard stays the root.
                if (sessionManager.useTabbedDashboard()) {
                    dashFragment = DashboardFragment.newInstance(selection);
                } else {
                    if (selection == 0) {
                        dashFragment = new DashboardFragment2();
                    } else {
                        dashFragment = new PointsFragment();
                        dashTransaction.addToBackStack("points_summary_tag");
                    }
                }
                dashTransaction.replace(R.id.container, dashFragment);
                dashTransaction.commit();
                break;
            case 1:
                // Uses -1 for both pks and an empty department name, with the stored organization
                // name.
                showAppreciation(-1, "", -1, sessionManager.getOrganizationName());
                break;
            case 3:
                CalendarPagerFragment calendarPagerFragment = CalendarPagerFragment.newInstance(selection);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack("calendar_tag");
                transaction.replace(R.id.container, calendarPagerFragment);
                transaction.commit();
                break;
            case 4: {
                LeaderboardContainerFragment fragment = LeaderboardContainerFragment.newInstance(-1, "All", 0);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("leaderboard_tag");
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.commit();
                break;
            }
            case 5:
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                FragmentTransaction notificationsTransaction = getSupportFragmentManager().beginTransaction();
                notificationsTransaction.addToBackStack("notification_tag");
                notificationsTransaction.replace(R.id.container, notificationsFragment);
                notificationsTransaction.commit();
                break;

            case 6:
                FacilityFragment facilityFragment = new FacilityFragment();
                FragmentTransaction facilityTransaction = getSupportFragmentManager().beginTransaction();
                facilityTransaction.addToBackStack("facility_tag");
                facilityTransaction.replace(R.id.container, facilityFragment);
                facilityTransaction.commit();
                break;
            case 7:
                // The referral tabs are used unless the package name or the literal check selects
                // the single referral screen.
                Fragment referralFragment = !getPackageName().equals("com.example.partnerc") && !"com.example.loyaltyapp".contains("partnerb") ? new ReferralTabsFragment() : new ReferralFragment();
                FragmentTransaction referralTransaction = getSupportFragmentManager().beginTransaction();
                referralTransaction.addToBackStack("referral_tag");
                referralTransaction.replace(R.id.container, referralFragment);
                referralTransaction.commit();
                break;
            case 8:
                RewardsFragment3 rewardsFragment = RewardsFragment3.newInstance(selection);
                FragmentTransaction rewardsTransaction = getSupportFragmentManager().beginTransaction();
                rewardsTransaction.addToBackStack("rewards_tag");
                rewardsTransaction.replace(R.id.container, rewardsFragment);
                rewardsTransaction.commit();
                break;
            case 9:
                showHistory(false, "", "", "", "");
                break;

            case 10:
                // The trackers screen is committed 200 ms later; selection is final so that the
                // delayed runnable can read it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrackersFragment trackersFragment = TrackersFragment.newInstance(selection);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.addToBackStack("connect_apps_tag");
                        fragmentTransaction.replace(R.id.container, trackersFragment);
                        fragmentTransaction.commit();
                    }
                }, 200);
                break;
            case 11:
                SettingsFragment settingsFragment = new SettingsFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("setting_tag");
                fragmentTransaction.replace(R.id.container, settingsFragment);
                fragmentTransaction.commit();
                break;

            case 12:
                ReceiptUploadStatusFragment receiptUploadFragment = new ReceiptUploadStatusFragment();
                FragmentTransaction receiptsTransaction = getSupportFragmentManager().beginTransaction();
                receiptsTransaction.addToBackStack("receipts_tag");
                receiptsTransaction.replace(R.id.container, receiptUploadFragment);
                receiptsTransaction.commit();
                break;
            case 13: {
                // Opens the installed app for that package; when none is installed, a market
                // details intent for the same package is built instead. NEW_TASK starts it in its
                // own task.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.work");
                if (launchIntent == null) {
                    launchIntent = new Intent(Intent.ACTION_VIEW);
                    launchIntent.setData(Uri.parse("market://details?id=".concat("com.facebook.work")));
                }
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sessionManager != null && drawerFragment != null) {
            // The p2p row in the drawer is hidden when the count is 0 and shown for any other
            // count.
            if (drawerFragment.userSession.getP2pCount() == 0) {
                drawerFragment.p2pLayout.setVisibility(View.GONE);
            } else {
                drawerFragment.p2pLayout.setVisibility(View.VISIBLE);
            }
        }
        resumed = true;
        // Step sync starts on resume only when online, with a real user id, with sync not
        // disabled, with Google Fit enabled, and while a visible DashboardFragment2 fills the
        // container. Each such resume builds a new client and connects it, and onConnected then
        // subscribes.
        if (AppController.isNetworkAvailable()) {
            if (!userId.equals("0") && !userId.equals("")) {
                if (!AppController.getInstance().isStepSyncDisabled()) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (AppController.getInstance().isGoogleFitEnabled() && fragment != null && fragment instanceof DashboardFragment2 && fragment.isVisible()) {
                        connectFitness();
                        if (fitnessClient != null) fitnessClient.connect();
                    }
                }
            }
        } else {
            // Offline, every resume shows the no-connection alert.
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    @Override
    public final void onCategoryFilterApplied(int categoryId, String categoryName, int tabPosition) {
        // Replaces the container without adding to the back stack, so the filtered leaderboard
        // takes the place of the current entry.
        LeaderboardContainerFragment leaderboardFragment = LeaderboardContainerFragment.newInstance(categoryId, categoryName, tabPosition);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, leaderboardFragment);
        transaction.commit();
    }

    @Override
    public final void onTabSelectedWithData(int department_pk, int organization_pk, String organization) {
        // Same toggle pattern as onTabUpdated, for the department list overlay, using the tag
        // dept_filter and fragment level 20.
        DepartmentListFragment departmentListFragment = (DepartmentListFragment) getSupportFragmentManager().findFragmentByTag("dept_filter");
        if (departmentListFragment != null && departmentListFragment.isVisible()) {
            getSupportFragmentManager().popBackStack();
        } else {
            departmentListFragment = new DepartmentListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("department_pk", department_pk);
            bundle.putInt("organization_pk", organization_pk);
            bundle.putString("org_name", organization);
            departmentListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, departmentListFragment, "dept_filter").commit();
            sessionManager.setFragmentLevel(20);
        }
    }

    @Override
    public final void onDepartmentFilterApplied(int department_pk, String department, int organization_pk, String organization) {
        showAppreciation(department_pk, department, organization_pk, organization);
    }

    @Override
    public final void onToggle(int item, boolean isHod) {
        // HOD users get the HOD view on the back stack; everyone else gets department details for
        // the item.
        if (isHod) {

            HodViewFragment hodViewFragment = HodViewFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("hod_view_tag");
            transaction.replace(R.id.container, hodViewFragment);
            transaction.commit();
        } else {
            showPerformance(item);
        }
    }

    @Override
    public final void onIndexChanged(int item) {
        showPerformance(item);
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        switch (requestType) {
            // A failed steps post still broadcasts and starts any pending daily read, so today's
            // steps are read even when the backfill post fails.
            case STEPS_POST: {
                sendStepsReceiveIntent();
            }
            break;

            case NOTIFICATION_READ: {
                // Shows the failure's localized message; no navigation happens.
                AppController.showAlert(this, true, getString(R.string.error), t.getLocalizedMessage());
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {
            case WORK_UNIQUE_ID: {
                try {
                    // The body's string form is parsed as JSON and its id key is stored as the
                    // work id; on a JSONException only the stack trace is printed and the stored
                    // id is left unchanged.
                    String _response = response.body().toString();
                    JSONObject jsonObject = new JSONObject(_response);
                    String id = jsonObject.getString("id");
                    sessionManager.setWorkId(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case NOTIFICATION_READ:
                // Compares the type saved by markNotificationRead against literal names: an event
                // opens by id with the push flag set, a reward opens with the id under pk, and a
                // survey or none opens the push URL only when it is usable.
                if (objectType.equals("Event")) {
                    Intent intent5 = new Intent(MainActivity.this, EventDetailActivity.class);
                    intent5.putExtra("id", objectId);
                    intent5.putExtra("is_push_received", true);
                    startActivity(intent5);
                } else if (objectType.equals("Reward")) {
                    Intent intent = new Intent(MainActivity.this, RewardzDetailActivity.class);
                    intent.putExtra("pk", objectId);
                    startActivity(intent);
                } else if (objectType.equals("Survey") || objectType.equals("None")) {
                    if (pushUrl != null && !pushUrl.trim().equals("") && !pushUrl.equals("null"))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl)));
                }
                break;
            case STEPS_POST:
                // Stores today as the sync date, so isSyncNeeded returns false for the rest of the
                // day and later resumes read only today's total.
                AppController.getInstance().setStepsSyncDate(dateFormat.format(new Date()));
                sendStepsReceiveIntent();
                break;
            default:
                break;
        }
    }

    String objectType;
    String pushUrl;
    String objectId;

    HealthConnectionErrorResult healthAvailability;

    /**
     * True only when the stored day is strictly before today. Today is formatted and parsed again
     * to get midnight, so both dates compare at day precision; for example, a stored date one day
     * back gives true, and today gives false. An empty, unparseable or future date gives false.
     */
    private static boolean isSyncNeeded() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String lastUpdated = AppController.getInstance().getStepsSyncDate();
            if (lastUpdated.trim().equals(""))
                return false;

            Date logDate = dateFormat.parse(lastUpdated);
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
            if (currentDate.compareTo(logDate) > 0) {
                return true;
            } else if (currentDate.compareTo(logDate) == 0) {
                return false;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    AlertDialog popupDialog;


    /**
     * Offline, the entries are not queued; an alert is shown, the sync date stays unchanged and a
     * pending backfill no longer holds back later reads.
     */
    private void postSteps(StepsResponse stepsResponse) {
        if (AppController.isNetworkAvailable()) {
            RestService.getInstance(this).postSteps(AppController.getInstance().getHeaders(), stepsResponse, new MyCallback<>(this, this, false, "", Constants.RequestType.STEPS_POST));
        } else {
            stepsPending = false;
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    /**
     * Called after every steps post, whether it succeeded or failed.
     */
    private void sendStepsReceiveIntent() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        // The broadcast happens only while DashboardFragment2 is in the container; a pending read
        // starts whatever the container shows.
        if (f instanceof DashboardFragment2 && f.isVisible()) {
            Intent intent1 = new Intent();
            intent1.setAction("steps_receive_intent");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        }
        if (stepsPending) {
            // The flag is cleared right after execute() on the main thread, and onPostExecute
            // also runs on the main thread later, so that task sees false and posts today's
            // entries.
            new MainActivity.ReadStepsTask(this).execute();
            stepsPending = false;
        }
    }

    /**
     * Needs both the store and the session; it disconnects the service, removes the session's
     * observer from the store, and clears the connected flag.
     */
    public final void disconnectHealth() {
        if (healthConnection != null && healthSession != null) {
            healthConnection.disconnectService();
            HealthDataObserver.removeObserver(healthSession.store, healthSession.observer);
            AppController.getInstance().setSHealthConnected(false);
        }
    }
    /**
     * Converts dp to pixels with the display density and truncates the result; for example, 120 dp
     * at density 2.0 gives 240 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds the client without connecting it, so callers must call connect() afterwards, as
     * onResume does. A successful connection goes straight to the steps subscription.
     */
    public final void connectFitness() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SENSORS_API)
                .addApi(Fitness.CONFIG_API);
        // Requests the activity write scope, which the recording subscription and history reads
        // use.
        Scope scope = new Scope("https://www.googleapis.com/auth/fitness.activity.write");
        builder.addScope(scope);
        fitnessClient = builder
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        readCumulativeSteps();
                    }

                    @Override
                    public void onConnectionSuspended(final int cause) {
                        // Causes other than these two are not logged.
                        if (cause == CAUSE_NETWORK_LOST) {
                            Log.e("TAG", "Connection lost.  Cause: Network Lost.");
                        } else if (cause == CAUSE_SERVICE_DISCONNECTED) {
                            Log.e("TAG", "Connection lost.  Reason: Service Disconnected");
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.e("TAG", "Connection failed. Cause: " + result.getErrorCode());
                        if (!result.hasResolution()) {
                            return;
                        }
                        if (!authPending) {
                            try {
                                authPending = true;
                                if (result.hasResolution()) {
                                    MainActivity.this.startIntentSenderForResult(result.getResolution().getIntentSender(), 1, null, 0, 0, 0);
                                }
                            } catch (IntentSender.SendIntentException e) {
                                Log.e("TAG", "Exception while starting resolution activity", e);
                            }
                        }
                    }
                })
                .build();
    }

    /**
     * Subscribes the client to cumulative step counts; the callback runs onSubscribeResult with
     * the status.
     */
    public final void readCumulativeSteps() {
        Fitness.RecordingApi.subscribe(fitnessClient, DataType.TYPE_STEP_COUNT_CUMULATIVE).setResultCallback(status -> onSubscribeResult(status));
    }

    private void onSubscribeResult(com.google.android.gms.common.api.Status status) {
        // On success, Google Fit is recorded as the connected, subscribed tracker, and the other
        // tracker and the health SDK flags are cleared. The editor is committed after each write.
        if (status.isSuccess()) {
            sessionManager.editor.putString("gfitaccount", "");
            sessionManager.editor.commit();
            sessionManager.editor.putBoolean("isconnected", true);
            sessionManager.editor.commit();
            AppController.getInstance().setGoogleFitConnected(true);
            AppController.getInstance().setOtherTrackerConnected(false);
            AppController.getInstance().setGoogleFitSubscribed(true);
            AppController.getInstance().setSHealthSelected(false);
            AppController.getInstance().setSHealthConnected(false);
            if (AppController.isNetworkAvailable()) {
                if (isSyncNeeded()) {
                    String lastSync = AppController.getInstance().getStepsSyncDate();
                    if (!lastSync.trim().equals("")) {
                        // re-read from two days before the last sync up to today
                        Calendar calendar = Calendar.getInstance();
                        try {
                            String today = dateFormat.format(new Date());
                            calendar.setTime(dateFormat.parse(lastSync));
                            calendar.add(Calendar.DATE, -2);
                            new MainActivity.AggregateStepsTask(this).execute(dateFormat.format(calendar.getTime()), today);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Skips ReadStepsTask here; today's read follows the backfill through
                    // stepsPending (see AggregateStepsTask). isSyncNeeded already returns false
                    // for an empty date, so the check above only matters if the stored date
                    // changes between the two reads.
                    return;
                }
                new MainActivity.ReadStepsTask(this).execute();
                return;
            }
            // Offline after a successful subscribe, only an alert is shown and nothing is read.
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
            return;
        }
        // A failed subscription shows the failure text followed by the status message.
        AppController.showAlert(this, true, getString(R.string.error),
                String.format("%s %s", getString(R.string.failed_to_subscribe_recording_api), status.getStatusMessage()));
    }

    /**
     * Reads today's step total and posts it. The activity is held through a WeakReference, so a
     * pending read does not keep a destroyed activity alive; onPostExecute does nothing once it is
     * gone.
     */
    static final class ReadStepsTask extends AsyncTask<Void, Long, DailyTotalResult> {

        private WeakReference<MainActivity> activityRef;


        ReadStepsTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected DailyTotalResult doInBackground(Void... voids) {
            // Runs on a background thread and blocks for up to one minute waiting for the daily
            // total.
            return Fitness.HistoryApi.readDailyTotal(fitnessClient, DataType.TYPE_STEP_COUNT_DELTA).await(1, TimeUnit.MINUTES);
        }

        @Override
        protected void onPostExecute(DailyTotalResult dailyTotalResult) {
            super.onPostExecute(dailyTotalResult);
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.stepEntries = new ArrayList<>();
                DataSet ds = dailyTotalResult.getTotal();
                StepsResponse.StepEntry tStepEntry;
                // Nanosecond timestamps become milliseconds before formatting; for example,
                // 1,500,000,000 ns becomes 1,500 ms. Each field whose name contains "steps" adds
                // one entry with its integer value.
                for (DataPoint dp : ds.getDataPoints()) {
                    long longval = dp.getTimestamp(TimeUnit.NANOSECONDS);
                    longval = TimeUnit.MILLISECONDS.convert(longval, TimeUnit.NANOSECONDS);
                    Date filterDate = new Date(longval);
                    for (Field field : dp.getDataType().getFields()) {
                        if (field.getName().contains("steps")) {
                            tStepEntry = new StepsResponse().new StepEntry();
                            tStepEntry.date_time = activity.timestampFormat.format(filterDate);
                            DataType dataType = dp.getDataType();
                            int index = dataType.getFields().indexOf(field);
                            if (index < 0) {
                                throw new IllegalArgumentException(String.format("%s not a field of %s", field, dataType));
                            }
                            tStepEntry.value = dp.getValue(field).asInt();
                            activity.stepEntries.add(tStepEntry);
                        }
                    }
                }
                // Posts only when there is at least one entry and no backfill is in flight; while
                // a backfill is pending, the entries are built but not sent.
                if (activity.stepEntries != null && activity.stepEntries.size() > 0 && !activity.stepsPending) {
                    StepsResponse stepsResponse = new StepsResponse();
                    stepsResponse.steps = activity.stepEntries;
                    activity.postSteps(stepsResponse);
                }
            }
        }
    }

    /**
     * Reads a range of past days as daily aggregates and posts them as one batch, before the daily
     * read. It also uses a WeakReference to the activity.
     */
    static final class AggregateStepsTask extends
            AsyncTask<String, Void, DataReadResult> {

        private WeakReference<MainActivity> activityRef;

        AggregateStepsTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected DataReadResult doInBackground(String... params) {
            // Receives the start day and the end day, in that order, as yyyy-MM-dd strings.
            return fetchAggregatedSteps(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(DataReadResult dataReadResult) {
            super.onPostExecute(dataReadResult);
            MainActivity activity = activityRef.get();
            if (activity != null) {
                // A null result means a date failed to parse; the task then returns without
                // posting and without starting today's read.
                if (dataReadResult == null) {
                    return;
                }
                // Marks a backfill in flight. While it is true, ReadStepsTask holds back its own
                // post. Once the combined post below gets a result, sendStepsReceiveIntent starts
                // one ReadStepsTask and clears the flag; with nothing to post, both happen below.
                activity.stepsPending = true;
                activity.stepEntries = new ArrayList<StepsResponse.StepEntry>();
                if (dataReadResult.getBuckets().size() > 0) {
                    for (Bucket bucket : dataReadResult.getBuckets()) {
                        for (DataSet ds : bucket.getDataSets()) {
                            StepsResponse.StepEntry tStepEntry;
                            for (DataPoint dp : ds.getDataPoints()) {
                                long longval = dp.getTimestamp(TimeUnit.NANOSECONDS);
                                longval = TimeUnit.MILLISECONDS.convert(longval, TimeUnit.NANOSECONDS);
                                Date filterDate = new Date(longval);
                                for (Field field : dp.getDataType().getFields()) {
                                    if (field.getName().contains("steps")) {
                                        tStepEntry = new StepsResponse().new StepEntry();
                                        tStepEntry.date_time = activity.timestampFormat.format(filterDate);
                                        DataType dataType = dp.getDataType();
                                        int index = dataType.getFields().indexOf(field);
                                        if (index < 0) {
                                            throw new IllegalArgumentException(String.format("%s not a field of %s", field, dataType));
                                        }
                                        tStepEntry.value = dp.getValue(field).asInt();
                                        activity.stepEntries.add(tStepEntry);
                                    }
                                }
                                if (activity.stepEntries != null && activity.stepEntries.size() > 0 && !activity.stepsPending) {
                                    StepsResponse stepsResponse = new StepsResponse();
                                    stepsResponse.steps = activity.stepEntries;
                                    activity.postSteps(stepsResponse);
                                }
                            }
                        }
                    }

                }
                // Posts every bucket's entries together; the STEPS_POST result then starts the
                // pending daily read through sendStepsReceiveIntent.
                if (activity.stepEntries != null && activity.stepEntries.size() > 0) {
                    StepsResponse stepsResponse = new StepsResponse();
                    stepsResponse.steps = activity.stepEntries;
                    activity.postSteps(stepsResponse);
                } else {
                    // Nothing to post, so no answer will start today's read: it starts here.
                    activity.stepsPending = false;
                    new MainActivity.ReadStepsTask(activity).execute();
                }
            }
        }

        /**
         * Builds the read request for estimated step deltas, one bucket a day. Returns null when
         * either date fails to parse.
         */
        private static DataReadResult fetchAggregatedSteps(String start, String end) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // -9999 marks a time that was never parsed; any parse failure leaves at least one
            // marker, and null is returned.
            long startTime = -9999;
            long endTime = -9999;
            try {
                Date startDate = dateFormat.parse(start);
                Date endDate = dateFormat.parse(end);
                startTime = startDate.getTime();
                endTime = endDate.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (startTime == -9999 || endTime == -9999) {
                return null;
            }
            // Reads the derived estimated step stream published by the Play services package,
            // aggregated as step count deltas.
            DataSource.Builder builder = new DataSource.Builder();
            builder.setDataType(DataType.TYPE_STEP_COUNT_DELTA);
            builder.setType(DataSource.TYPE_DERIVED);
            builder.setStreamName("estimated_steps");
            builder.setAppPackageName("com.google.android.gms");
            DataSource estimatedStepDeltas = builder.build();

            DataReadRequest.Builder builder1 = new DataReadRequest.Builder();
            builder1.aggregate(estimatedStepDeltas, DataType.AGGREGATE_STEP_COUNT_DELTA);
            // one bucket per day
            // Worked number: one day is 86,400,000 ms, so a window of three days yields three
            // buckets.
            builder1.bucketByTime(1, TimeUnit.DAYS);
            // Start and end are already milliseconds since the epoch. With start two days before
            // the last sync and end at today, end is at least three days later.
            builder1.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
            DataReadRequest dataReadRequest = builder1.build();
            // Blocks the background thread for up to one minute.
            return Fitness.HistoryApi.readData(fitnessClient, dataReadRequest).await(1, TimeUnit.MINUTES);
        }
    }

    /**
     * Handles the answer to the health permission request. If any key is denied, a notice is shown
     * unless the activity is finishing; when all are granted, the session starts and the health
     * SDK becomes the selected, connected tracker, and the Google Fit and other tracker flags are
     * cleared.
     */
    private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> permissionCallback = new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
        @Override
        public final void onResult(HealthPermissionManager.PermissionResult response) {
            if (response.getResultMap().containsValue(Boolean.FALSE)) {
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.notice);
                    builder.setMessage(R.string.all_permission_acquired);
                    builder.setPositiveButton(getString(R.string.okay), null);
                    builder.show();
                }
            } else {
                healthSession.start();
                AppController.getInstance().setSHealthConnected(true);
                AppController.getInstance().setSHealthSelected(true);
                AppController.getInstance().setGoogleFitConnected(false);
                AppController.getInstance().setOtherTrackerConnected(false);
            }
        }
    };

    /**
     * Listener for the health data store connection; each connect creates a new permission manager
     * and session from the store.
     */
    public final HealthDataStore.ConnectionListener connectionCallbacks = new HealthDataStore.ConnectionListener() {
        @Override
        public final void onConnected() {
            HealthPermissionManager permissionChecker = new HealthPermissionManager(healthConnection);
            healthSession = new SHealthSession(healthConnection);
            try {
                // When every permission is already granted, the session starts right away;
                // otherwise a request is made, and permissionCallback finishes the work. Any
                // exception from the check or request marks the SDK as not connected.
                Map<HealthPermissionManager.PermissionKey, Boolean> permissionResults = permissionChecker.isPermissionAcquired(requiredPermissions);
                if (permissionResults.containsValue(Boolean.FALSE)) {
                    permissionChecker.requestPermissions(requiredPermissions, MainActivity.this).setResultListener(permissionCallback);
                } else {
                    AppController.getInstance().setSHealthConnected(true);
                    AppController.getInstance().setSHealthSelected(true);
                    healthSession.start();
                }
            } catch (Exception e) {
                AppController.getInstance().setSHealthConnected(false);

            }
        }

        @Override
        public final void onDisconnected() {
            // A disconnect only clears the connected flag; the session is not stopped here.
            AppController.getInstance().setSHealthConnected(false);
        }

        @Override
        public final void onConnectionFailed(HealthConnectionErrorResult healthAvailability) {
            // Failures that arrive while the activity is paused are dropped without a dialog. The
            // result is kept in a field so the button listener can resolve it later.
            if (resumed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                MainActivity.this.healthAvailability = healthAvailability;

                String message = getString(R.string.connection_shealth_not_available);
                if (MainActivity.this.healthAvailability.hasResolution()) {
                    // Other codes get the make-available text. When the check above fails, the
                    // generic text stays.
                    switch (healthAvailability.getErrorCode()) {
                        case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                            message = getString(R.string.install_shealth);
                            break;
                        case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                            message = getString(R.string.upgrade_shealth);
                            break;
                        case HealthConnectionErrorResult.PLATFORM_DISABLED:
                            message = getString(R.string.enable_shealth);
                            break;
                        case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                            message = getString(R.string.agree_shealth_policy);
                            break;
                        default:
                            message = getString(R.string.make_shealth_available);
                            break;
                    }
                }

                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Resolves against the static instance; for a result without a resolution,
                        // the button only closes the dialog.
                        if (MainActivity.this.healthAvailability.hasResolution()) {
                            HealthConnectionErrorResult errorResult = MainActivity.this.healthAvailability;
                            Activity activity = MainActivity.instance;
                            errorResult.resolve(activity);
                        }
                    }
                });
                // A cancel button is offered only when the failure can be resolved; otherwise the
                // single button just dismisses.
                if (healthAvailability.hasResolution()) {
                    builder.setNegativeButton(getString(R.string.cancel), null);
                }

                builder.show();
            }

        }
    };


    @Override
    public void onStop() {
        super.onStop();
        // Resets the fragment level to 0 each time the activity stops.
        sessionManager.setFragmentLevel(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only while the drawer is closed; with the drawer open, the
        // superclass decides.
        if (!drawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: filter overlays ignore back, history in summary mode switches tab,
        // and department details handles its own back. Otherwise the back stack is popped and the
        // drawer highlight returns to tab 0.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if ((f != null && f.isVisible() && f instanceof DepartmentListFragment)
                || (f != null && f.isVisible() && f instanceof LeaderboardFilterFragment)) {
            // the filter overlays swallow the back press

        } else if (f != null && f.isVisible() && f instanceof HistoryFragment && historyMode) {
            HistoryFragment historyFragment = (HistoryFragment) f;
            historyFragment.selectTab();
        } else if (f != null && f.isVisible() && f instanceof DepartmentDetailsFragment) {
            DepartmentDetailsFragment departmentDetailsFragment = (DepartmentDetailsFragment) f;
            departmentDetailsFragment.goBack();
        } else {
            if (count > 0) {
                getSupportFragmentManager().popBackStackImmediate();
                drawerFragment.highlightTab(0);
            } else {
                // At the root, the first press shows a message and a second press within 2000 ms
                // exits; after that window the flag resets, and the next press shows the message
                // again.
                if (backPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                backPressedOnce = true;
                String message = getString(R.string.click_back_again_to_exit);
                AppController.showAlert(MainActivity.this, android.R.color.holo_blue_light, getString(R.string.message), message);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2 * 1000);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Disconnects the health store before the superclass tears the activity down.
        if (healthConnection != null) {
            healthConnection.disconnectService();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing this stops health connection-failure dialogs from showing while the activity is
        // in the background.
        resumed = false;
    }

    /**
     * Turns a map of day strings to step counts into entries and posts them. Any exception aborts
     * the whole batch with nothing posted; an empty map posts nothing.
     */
    public final void collectSteps(HashMap<String, Integer> results) {
        stepEntries = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : results.entrySet()) {
            try {
                StepsResponse.StepEntry tStepEntry = new StepsResponse().new StepEntry();
                // Each day key becomes midnight local time in the timestamp format, with the zone
                // offset appended.
                tStepEntry.date_time = toTimestamp(entry.getKey());
                tStepEntry.value = entry.getValue();
                stepEntries.add(tStepEntry);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (stepEntries.size() > 0) {
            StepsResponse stepsResponse = new StepsResponse();
            stepsResponse.steps = stepEntries;
            postSteps(stepsResponse);
        }
    }

    /**
     * Converts a yyyy-MM-dd day into the timestamp format; on a parse failure it returns the input
     * unchanged.
     */
    private String toTimestamp(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date date_ = format.parse(date);
            return timestampFormat.format(date_);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

}
