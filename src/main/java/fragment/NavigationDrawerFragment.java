/*
 * Builds the side navigation drawer: it fills the menu from the saved session, shows or hides
 * entries by session flags, and turns taps or a launch action into tab selections. A single
 * AppSettings session supplies the profile, logo path, feature flags and colour, and it also
 * records the last selected tab. Each route ends in selectTab, which stores the index, closes the
 * drawer and tells the host through NavigationDrawerCallbacks. The host must implement that
 * interface, call setup once its view exists so the drawer can close and report state, and call
 * highlightTab to colour the matching entry.
 */
package fragment;

import activity.userprofile.MyProfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import unnamed.AppSettings;
import unnamed.LogoutHandler;
import android.support.v4.app.ActionBarDrawerToggle;
import unnamed.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ScoreDashboardLauncher;

import utils.AppController;
import de.hdodenhof.circleimageview.CircleImageView;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    /**
     * Session store, created in onCreate and again in onCreateView; it supplies every flag and
     * string the drawer shows and records the selected tab.
     */
    public AppSettings userSession;
    public DrawerLayout drawerLayout;
    public View drawerView;
    public ActionBarDrawerToggle drawerToggle;
    public LinearLayout leaderboardLayout, p2pLayout;
    public String userId;
    public TextView currentTierNameView;
    LinearLayout dashboardLayout, calendarLayout, facilityCheckLayout, referralLayout, rewardsLayout,
            historyLayout, notificationsLayout, uploadReceiptLayout, workplaceLayout, chatLayout, pointRewardzLayout,
            emergencyLayout, profileLayout, openCloseLayout, subRewardzLayout, connectAppsLayout, settingLayout, logoutLayout,
            discountRewardzLayout;
    RelativeLayout uengageLayout;
    private NavigationDrawerCallbacks callbacks;
    private Context context;
    private int subTabIndex = 0; // sub tab passed along with the selected tab
    private String connectAppsState;
    String packageName;
    private TextView dashboardLabel;
    TextView profileNameView;
    CircleImageView profileImage;
    /**
     * Resource id names for the menu labels. The array position is the tab index used by selectTab
     * and highlightTab, for example 0 dashboard, 1 appreciate, 2 chat, 9 history and 13 workplace,
     * so reordering it changes which label each tab colours.
     */
    private String[] tabIdNames = {"tv_dashboard", "tv_appreciate", "tv_chat", "tv_calendar", "tv_leaderboard",
            "tv_notification", "tv_facility_checkin", "tv_referral", "tv_rewards", "tv_history", "tv_connect_apps",
            "tv_settings", "tv_upload_receipt", "tv_workplace"};
    /**
     * Label views resolved from tabIdNames in the same order; filled by initTabViews during
     * onCreateView.
     */
    public TextView[] tabViews;

    @SuppressLint("LongLogTag")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView runs, because onCreateView decides whether the
        // connect-apps entry is visible from connectAppsState.
        userSession = new AppSettings(getActivity());
        connectAppsState = userSession.getConnectAppsState();
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // turn the options menu on and refresh it while the fragment is shown
        setHasOptionsMenu(true);

        // Runs after onCreateView, so the views it touches, such as profileNameView and
        // profileImage, already exist. Only the first matching action is applied, and no tab is
        // selected when the extra is absent or unknown.
        String action = getActivity().getIntent().getStringExtra("action");
        // Only this action is matched without regard to case; every other branch needs an exact
        // match.
        if (action != null && action.equalsIgnoreCase("open_conversations")) {
            selectTab(2);
        } else if (action != null && action.equals("open_leaderboard")) {
            selectTab(4);
        } else if (action != null && action.equals("open_p2p")) {
            selectTab(1);
        }
        else if (action != null && action.equals(Constants.ACTION_PROFILE_UPDATED)) {
            // After a profile update the header is refreshed from the session, because
            // onCreateView filled it before the activity could pass the new values.
            selectTab(0);
            profileNameView.setText(userSession.getProfileName());
            String url = AppController.getInstance().getBaseUrl() + userSession.getProfileImagePath();
            Glide.with(context).load(url).into(profileImage);
        } else if (action != null && action.equals(Constants.ACTION_CONNECT_APPS)) {
            selectTab(10);
        } else if (action != null && action.equals(Constants.ACTION_REFERRAL)) {
            selectTab(7);
        } else if (action != null && action.equals(Constants.ACTION_FACILITY_CHECKIN)) {
            selectTab(6);
        } else if (action != null && action.equals(Constants.ACTION_DASHBOARD_SUB_TAB)) {
            // Sets sub tab 1 only for this one selectTab call, which passes subTabIndex to the
            // host, then restores 0 so later taps open the default sub tab.
            subTabIndex = 1;
            selectTab(0);
            subTabIndex = 0;

        } else if (action != null && action.equals(Constants.ACTION_CALENDAR)) {
            selectTab(3);
            subTabIndex = 0;
        } else if (action != null && action.equals("open_history")) {
            selectTab(9);
        } else if (action != null && action.equals("upload_receipt")) {
            selectTab(12);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Kept for resource lookups and image loading in onCreateView and initTabViews, which need
        // a context before getActivity is relied on.
        this.context = context;
        try {
            // The host activity must implement NavigationDrawerCallbacks. Any other host fails
            // here with a clearer message instead of failing later, when a tab is selected.
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View display_view = inflater.inflate(R.layout.fragment_navigation, null);
        userSession = new AppSettings(getActivity());

        profileImage = (CircleImageView) display_view.findViewById(R.id.profileImage);
        String primaryColor = userSession.getPrimaryColor();
        // A blank colour leaves the default border. Any other value must be in a form
        // Color.parseColor accepts, such as #RRGGBB.
        if (!primaryColor.trim().equals("")) {
            profileImage.setBorderColor(Color.parseColor(primaryColor));
        }

        dashboardLabel = (TextView) display_view.findViewById(R.id.tv_dashboard);
        if ("com.rewardz.knrewards".contains("nexperia")) {
            dashboardLabel.setText(R.string.title_dashboard_nexperia);
        }
        else
            dashboardLabel.setText(R.string.dashboard);

        ImageView appIcon = (ImageView) display_view.findViewById(R.id.skoricon);
        appIcon.setOnClickListener(this);

        // The label text, the logo resource and the placeholder are chosen by comparing fixed
        // identifier strings. Each logo load uses the base URL plus the session's app logo path,
        // and a placeholder shows while the image loads.
        if ("com.rewardz.knrewards".equals("com.root.skordbs")) {
            ((TextView) display_view.findViewById(R.id.tv_rewards)).setText(context.getString(R.string.cbo_rewards));
            appIcon.setImageResource(R.drawable.flablogo_menu);
        }

        if ("com.rewardz.knrewards".equals("com.root.pmo")) {
            ((TextView) display_view.findViewById(R.id.tv_appreciate)).setText(context.getString(R.string.recognize));
        }

        if("com.rewardz.knrewards".equals("com.root.astellas"))
            ((TextView) display_view.findViewById(R.id.tv_appreciate)).setText(context.getString(R.string.nominate));

        if (!"com.rewardz.knrewards".equals("com.root.skordbs")
                && !"com.rewardz.knrewards".equals("com.root.unilever.ae")) {
            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .into(appIcon);
        }

        if ("com.rewardz.knrewards".equalsIgnoreCase("com.root.skorsg")
                || "com.rewardz.knrewards".equals("com.root.cerra_rewards")
                || "com.rewardz.knrewards".equals("com.root.gururewards")
                || "com.rewardz.knrewards".equals("com.rewardz.aia.pride")) {

            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.drawable.cerra_logo))
                    .into(appIcon);

        } else if ("com.rewardz.knrewards".equalsIgnoreCase("com.root.pmo")) {

            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.drawable.login_characters))
                    .into(appIcon);

        } else if ("com.rewardz.knrewards".equals("com.root.skorcarrier")) {

            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.drawable.carrier_navigation_icon)).into(appIcon);

        } else if ("com.rewardz.knrewards".equals("com.root.astellas")) {

            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.drawable.logo_menu))
                    .into(appIcon);

        } else if ("com.rewardz.knrewards".equals("com.root.chubb")) {

            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.drawable.cerra_logo))
                    .into(appIcon);

        } else if ("com.rewardz.knrewards".equals("com.root.prudential.ebperkz")) {

            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.drawable.ebperkz_icon)).into(appIcon);

        } else if ("com.rewardz.knrewards".equals("com.root.luxottica")) {

            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(appIcon);

        } else if ("com.rewardz.knrewards".contains("isc2") || "com.rewardz.knrewards".contains("dhl")) {

            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .into(appIcon);
        } else if ("com.rewardz.knrewards".equals("sg.rewardz.busybees")) {
            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(appIcon);
        } else if ("com.rewardz.knrewards".equals("com.root.nexperia")) {
            Glide.with(getActivity())
                    .load(AppController.getInstance().getBaseUrl() + userSession.getAppLogoPath())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(appIcon);

        } else if ("com.rewardz.knrewards".equals("com.root.unilever.ae")) {
            appIcon.setImageResource(R.drawable.u_engage);
        }



        // Must run before the flag checks below, which rename entries through tabViews[1] and
        // tabViews[9].
        initTabViews(display_view);

        dashboardLayout = (LinearLayout) display_view.findViewById(R.id.dashboard);
        userId = userSession.getUserId();
        calendarLayout = (LinearLayout) display_view.findViewById(R.id.calander);
        profileNameView = (TextView) display_view.findViewById(R.id.profile_name);
        facilityCheckLayout = (LinearLayout) display_view.findViewById(R.id.facilityCheck);
        referralLayout = (LinearLayout) display_view.findViewById(R.id.referral);
        rewardsLayout = (LinearLayout) display_view.findViewById(R.id.rewards1);
        historyLayout = (LinearLayout) display_view.findViewById(R.id.history);
        settingLayout = (LinearLayout) display_view.findViewById(R.id.setting);
        emergencyLayout = (LinearLayout) display_view.findViewById(R.id.emergency_serveices);
        connectAppsLayout = (LinearLayout) display_view.findViewById(R.id.connect_apps);
        logoutLayout = (LinearLayout) display_view.findViewById(R.id.logout);
        if ("com.rewardz.knrewards".contains("isc2") || "com.rewardz.knrewards".equals("tts.staff.rewards")) {
            logoutLayout.setVisibility(View.GONE);
        }
        notificationsLayout = (LinearLayout) display_view.findViewById(R.id.notifications);
        leaderboardLayout = (LinearLayout) display_view.findViewById(R.id.leaderboard);
        profileLayout = (LinearLayout) display_view.findViewById(R.id.linearProfile);
        pointRewardzLayout = (LinearLayout) display_view.findViewById(R.id.point_rewardz);
        uengageLayout = (RelativeLayout) display_view.findViewById(R.id.lo);
        discountRewardzLayout = (LinearLayout) display_view.findViewById(R.id.discount_rewardz);

        openCloseLayout = (LinearLayout) display_view.findViewById(R.id.open_or_close_layout);
        subRewardzLayout = (LinearLayout) display_view.findViewById(R.id.sub_rewardz_layout);

        chatLayout = (LinearLayout) display_view.findViewById(R.id.lv_chat);
        p2pLayout = (LinearLayout) display_view.findViewById(R.id.llP2P);
        workplaceLayout = (LinearLayout) display_view.findViewById(R.id.ll_workplace);
        uploadReceiptLayout = (LinearLayout) display_view.findViewById(R.id.llUploadReceipt);
        currentTierNameView = (TextView) display_view.findViewById(R.id.tvCurrentTierName);
        // Upload stays hidden unless the stored int is exactly 1. The default of -1 means an unset
        // key hides it.
        if (userSession.preferences.getInt("enable_receipts_upload", -1) == 1) {
            uploadReceiptLayout.setVisibility(View.VISIBLE);
        } else
            uploadReceiptLayout.setVisibility(View.GONE);

        // Chat is always hidden here, yet it stays wired to tab 2, so an open_conversations launch
        // action can still select that tab.
        chatLayout.setVisibility(View.GONE);

        if (userSession.isLeaderboardHidden()) {
            leaderboardLayout.setVisibility(View.GONE);
        } else {
            leaderboardLayout.setVisibility(View.VISIBLE);
        }

        // The value "0" or a blank value hides connect apps. A blank value is also what
        // setConnectAppsHidden(true) stores, so a hidden entry stays hidden on the next creation.
        if (connectAppsState.equals("0") || connectAppsState.trim().equals("")) {
            connectAppsLayout.setVisibility(View.GONE);
        } else {
            connectAppsLayout.setVisibility(View.VISIBLE);

        }

        // Runs after the leaderboard check above, so redemption-only mode hides the leaderboard
        // even when the session shows it. It also renames the history label.
        if (userSession.isRedemptionOnly()) {
            leaderboardLayout.setVisibility(View.GONE);
            facilityCheckLayout.setVisibility(View.GONE);
            tabViews[9].setText(R.string.redemption_history);
            rewardsLayout.setVisibility(View.GONE);
        }

        // tabViews[1] is the appreciate label, which is also the label tab 1 highlights.
        if (userSession.canAllocatePoints()) {
            tabViews[1].setText(R.string.allocate_points);

        } else {
            tabViews[1].setText(R.string.appreciate);
        }

        dashboardLayout.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        facilityCheckLayout.setOnClickListener(this);
        referralLayout.setOnClickListener(this);
        rewardsLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        connectAppsLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        p2pLayout.setOnClickListener(this);
        uploadReceiptLayout.setOnClickListener(this);
        workplaceLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        // The running app's package name, used by the logo and uengage click handlers to pick
        // their action.
        packageName=getActivity().getPackageName();

        if (!"com.rewardz.knrewards".equals("com.root.skorcarrier")) {
            uengageLayout.setVisibility(View.VISIBLE);
        }

        // The tap opens the other app, or the browser when that app is missing, only when the
        // running package matches the compared identifier; in any other case the tap does nothing.
        uengageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (packageName.equals("com.root.unilever.ae")) {
                    boolean isInstalled = isUengageInstalled();
                    openUengageApp(isInstalled);
                }
            }
        });

        leaderboardLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        emergencyLayout.setOnClickListener(this);
        pointRewardzLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        discountRewardzLayout.setOnClickListener(this);

        String profileName = userSession.getProfileName();
        String profileImagePath = userSession.getProfileImagePath();

        profileNameView.setText(profileName);
        String url = AppController.getInstance().getBaseUrl() + profileImagePath;
        // The profile image URL is the base URL joined directly to the stored relative path, with
        // no separator added, so the path must carry any needed slash.
        Glide.with(context).load(url).into(profileImage);

        boolean enablePointRewardz = userSession.isPointRewardzEnabled();
        boolean enableDiscountRewardz = userSession.isDiscountRewardzEnabled();

        String facilityCheckinSettings = userSession.preferences.getString("enable_facility_checkin", "");
        String enableReferralPage = userSession.preferences.getString("enable_referral_page", "");

        // Both settings are strings that default to "", so a missing key keeps the entry visible;
        // only an explicit "0" hides it.
        if (facilityCheckinSettings.equals("0")) facilityCheckLayout.setVisibility(View.GONE);

        if (enableReferralPage.equals("0")) referralLayout.setVisibility(View.GONE);

        // The rewards entry stays visible if either reward kind is enabled. The redemption-only
        // check above may already have hidden it.
        if (!enablePointRewardz && !enableDiscountRewardz)
            rewardsLayout.setVisibility(View.GONE);

        emergencyLayout.setVisibility(View.GONE);
        openCloseLayout.setOnClickListener(this);

        return display_view;
    }

    /**
     * Hiding also clears the stored state to "", which onCreateView reads as hidden, so the choice
     * survives recreation; showing changes only the view and leaves the stored state as it is.
     */
    public final void setConnectAppsHidden(boolean hide) {
        if (hide) {
            userSession.setConnectAppsState("");
            connectAppsLayout.setVisibility(View.GONE);
        } else {
            connectAppsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds this drawer to the host's DrawerLayout. fragmentId is the id of this fragment's view
     * in the host layout; the toggle refreshes the host's options menu when the drawer opens or
     * closes.
     */
    public final void setup(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId must name a view in the host activity's layout; selectTab and isDrawerOpen
        // close or check the drawer through that view.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout);
        drawerLayout.addDrawerListener(drawerToggle);
        // sync the toggle's indicator once the layout has restored the drawer state
        drawerLayout.post(() -> drawerToggle.syncState());
    }

    public final boolean isDrawerOpen() {
        // Returns false until setup has stored a DrawerLayout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    private void initTabViews(View display_view) {
        tabViews = new TextView[tabIdNames.length];
        for (int i = 0; i < tabIdNames.length; i++) {
            // Ids are looked up by name at runtime, so each name in tabIdNames must match an id in
            // the inflated layout for its slot to hold a label.
            int id = context.getResources().getIdentifier(tabIdNames[i], "id", context.getPackageName());
            tabViews[i] = (TextView) display_view.findViewById(id);
        }
    }

    private boolean isUengageInstalled() {
        PackageManager pm = getActivity().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so an
            // exception here means it is not installed.
            pm.getPackageInfo("com.ionicframework.uengage647310", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }

    private void openUengageApp(boolean isInstalled) {

        if (isInstalled) {
            PackageManager pm = getActivity().getPackageManager();
            // The launch intent can be null when the package has no launcher activity; in that
            // case nothing opens.
            Intent app = pm.getLaunchIntentForPackage("com.ionicframework.uengage647310");
            if (app != null) {
                startActivity(app);
            }
        } else {
            // When the app is not installed, a fixed web page opens in the browser as the
            // fallback.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.manage.microsoft.com/"));
            startActivity(browserIntent);
        }
    }

    private void selectTab(int i) {
        // The index is saved to the session first, then the drawer closes, then the host is told;
        // the null checks let this run before setup or after onDetach.
        userSession.setSelectedTab(i);
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        if (callbacks != null)
            callbacks.onTabSelected(i, subTabIndex);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so that a selection made after detaching is not sent to the old host.
        callbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // reload the toggle's indicator images for the new configuration
        // A custom indicator is kept across configuration changes. Only the theme indicator and
        // the drawer image are reloaded before syncing.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Colours the label at index i and sets every other label to white; it also collapses the
     * sub-rewardz list. An index outside 0 to 13, such as -1, matches no label, so every label
     * turns white.
     */
    public final void highlightTab(int i) {
        subRewardzLayout.setVisibility(View.GONE);
        String tabHighlightColor = "#f59505";
        if (tabViews.length > 0) {
            for (int j = 0; j < tabViews.length; j++) {
                if (j == i)
                    tabViews[i].setTextColor(Color.parseColor(tabHighlightColor));
                else
                    tabViews[j].setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each entry maps its layout id to the same tab index used in tabIdNames, for example
        // R.id.history to 9. The profile, logout and logo cases act directly instead of selecting
        // a tab.
        switch (v.getId()) {
            case R.id.dashboard:
                selectTab(0);
                break;
            case R.id.lv_chat:
                selectTab(2);
                break;
            case R.id.llP2P:
                selectTab(1);
                break;
            case R.id.calander:
                selectTab(3);
                break;
            case R.id.leaderboard:
                selectTab(4);
                break;
            case R.id.notifications:
                selectTab(5);
                break;
            case R.id.facilityCheck:
                selectTab(6);
                break;
            case R.id.referral:
                selectTab(7);
                break;
            case R.id.rewards1:
                selectTab(8);
                break;
            case R.id.history:
                selectTab(9);
                break;
            case R.id.connect_apps:
                selectTab(10);
                break;
            case R.id.setting:
                selectTab(11);
                break;
            case R.id.llUploadReceipt:
                selectTab(12);
                break;
            case R.id.ll_workplace:
                selectTab(13);
                break;
            case R.id.linearProfile:
                // The profile screen replaces the host activity rather than opening a tab, so the
                // host is finished after the new activity starts.
                if (drawerLayout != null)
                    drawerLayout.closeDrawer(drawerView);
                startActivity(new Intent(getActivity(), MyProfile.class));
                getActivity().finish();
                break;
            case R.id.logout:

                // Logout needs a network connection. The static flag is set before LogoutHandler
                // is constructed, and without a connection only an alert is shown.
                if (AppController.isNetworkAvailable()) {
                    Constants.logoutRequested = true;
                    new LogoutHandler(getActivity(), false);
                } else {
                    AppController.showAlert(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
                }
                break;

            case R.id.skoricon:
                // This check uses the application context's package name, while the later branches
                // use packageName from onCreateView. At most one branch runs, and any other
                // package does nothing.
                if (getActivity().getApplicationContext().getPackageName().equals("com.root.skordbs")) {
                    ScoreDashboardLauncher.launch(getActivity(),userSession);
                }else if(packageName.equals("com.root.unilever.ae")){
                    boolean isInstalled = isUengageInstalled();
                    openUengageApp(isInstalled);
                }else if (packageName.equals("com.root.dhl.uae")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/"));
                    startActivity(browserIntent);
                }
                break;
        }
    }

    /**
     * Must be implemented by the activity hosting this fragment. Of these methods, the code here
     * calls only onTabSelected, with the tab index and the current subTabIndex.
     */
    public interface NavigationDrawerCallbacks {

        void onTabSelected(int position, int subTabIndex);

        void onTabUpdated(int filterId, int tabPosition);

        void onTabSelectedWithData(int departmentPk, int organizationPk, String orgName);

        void onShareRequested(String name, String color,
                           String imageUrl, String slug);

        void onDrawerDismissed();
    }
}
