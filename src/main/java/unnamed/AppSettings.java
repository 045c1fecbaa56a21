/*
 * Reads and writes the user's session, profile, feature flags and theme in one private
 * SharedPreferences file, through an instance that getInstance caches per application context.
 * Every write goes through the one shared editor and is applied at once, so later reads in the
 * same process see the new value immediately. Many methods are aliases, with several getters and
 * setters sharing one key, such as user id, member id and user pk, or the three login stage
 * setters. Getters fall back to fixed defaults when a key was never written, and some flags are
 * stored inverted or as ints compared with 1.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rewardz.knrewards.R;

/**
 * The stored settings and session of the signed-in user, kept in one SharedPreferences file.
 */
public class AppSettings {
    /**
     * All keys live in this one file, so renaming it would leave every stored value behind in the
     * old file.
     */
    private static final String PREFS_NAME = "app_settings";
    /**
     * Theme colour returned by getThemeColor and its aliases whenever no background_color has been
     * stored.
     */
    private static final String DEFAULT_COLOR = "#09539B";
    private static AppSettings instance;

    /**
     * Both fields are public, so outside code can read keys and queue edits directly; edits sit on
     * the shared editor until some apply() call writes them.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    private Context context;

    public AppSettings(Context context) {
        // Only the application context is kept, so a cached instance holds no reference to the
        // Activity or other context passed in.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static AppSettings getInstance(Context context) {
        // The cached instance is replaced when none exists yet or when the caller's application
        // context is a different object; the check compares references, not contents.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public String getBaseUrl() {
        String url = getString("base_url", "");
        // TextUtils.isEmpty covers both a missing key and an empty stored value, so either falls
        // back to the base_url string resource.
        return TextUtils.isEmpty(url) ? context.getString(R.string.base_url) : url;
    }

    public void setBaseUrl(String url) {
        putString("base_url", url);
    }

    public String getToken() {
        return getString("token", "");
    }

    public void setToken(String token) {
        // is_data is put on the shared editor without its own apply; the apply inside the next
        // putString writes it together with the token. A null or empty token sets is_data to
        // false, a non-empty one to true.
        editor.putBoolean("is_data", !TextUtils.isEmpty(token));
        putString("token", token);
    }

    /**
     * getAuthToken and getSessionToken both read the same "token" key as getToken, and
     * setAuthToken writes through setToken so is_data stays in step.
     */
    public String getAuthToken() {
        return getToken();
    }

    public void setAuthToken(String token) {
        setToken(token);
    }

    public String getSessionToken() {
        return getToken();
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean("logged_in", loggedIn);
    }

    public void setOtpVerified(boolean verified) {
        putBoolean("otp_verified", verified);
    }

    public void clearSession() {
        // Removes the token, user id and login and OTP flags and resets is_data in one batch;
        // profile fields such as names, email and theme stay stored.
        editor.remove("token").remove("user_id").remove("logged_in").remove("otp_verified").putBoolean("is_data", false).apply();
    }

    public void setOnboardingShown() {
        setOnboardingShown(true);
    }

    public void setOnboardingShown(boolean shown) {
        // The stored flag is the inverse of the argument: setOnboardingShown(true) writes
        // isFirstTimeOnboard as false.
        putBoolean("isFirstTimeOnboard", !shown);
    }

    /**
     * setLoginType, setLoginStage and saveStage all write the same login_stage key, so the last
     * call of any of them wins.
     */
    public void setLoginType(String type) {
        putString("login_stage", type);
    }

    public void setLoginStage(String stage) {
        putString("login_stage", stage);
    }

    public void saveStage(String stage) {
        putString("login_stage", stage);
    }

    public String getUserId() {
        return getString("user_id", "");
    }

    public String getUserPk() {
        return getUserId();
    }

    public void setUserId(int userId) {
        // The int is stored as its decimal text, so setUserId(42) makes getUserId, getUserPk and
        // getMemberId return "42".
        setUserId(String.valueOf(userId));
    }

    public void setUserId(String userId) {
        putString("user_id", userId);
    }

    public String getMemberId() {
        return getUserId();
    }

    public void setMemberId(String memberId) {
        setUserId(memberId);
    }

    public void setUserName(String userName) {
        putString("user_name", userName);
    }

    public String getFirstName() {
        return getString("first_name", "");
    }

    public void setFirstName(String firstName) {
        putString("first_name", firstName);
    }

    public String getLastName() {
        return getString("last_name", "");
    }

    public void setLastName(String lastName) {
        putString("last_name", lastName);
    }

    public String getProfileName() {
        // Joins first and last name with a space and trims, so "Ann" with an empty last name gives
        // "Ann", and two empty names give "".
        return (getFirstName() + " " + getLastName()).trim();
    }

    public String getEmail() {
        return getString("email", "");
    }

    public String getUserEmail() {
        return getEmail();
    }

    public void setEmail(String email) {
        putString("email", email);
    }

    public void setLoginEmail(String email) {
        putString("login_email", email);
    }

    public String getMobile() {
        // The mobile number is kept under phone_number; setMobileNumber and setPhoneNumber both
        // write through setMobile.
        return getString("phone_number", "");
    }

    public void setMobile(String mobile) {
        putString("phone_number", mobile);
    }

    public void setMobileNumber(String mobile) {
        setMobile(mobile);
    }

    public void setPhoneNumber(String phoneNumber) {
        setMobile(phoneNumber);
    }

    public String getProfileImagePath() {
        return getString("profile_pic_url", "");
    }

    public void setProfilePicUrl(String url) {
        putString("profile_pic_url", url);
    }

    public void setDepartmentName(String departmentName) {
        putString("department_name", departmentName);
    }

    public String getOrganizationName() {
        return getString("organization_name", "");
    }

    public void setOrganizationName(String organizationName) {
        putString("organization_name", organizationName);
    }

    public void setPointsBalance(int points) {
        putInt("points_balance", points);
    }

    public void setUsingDefaultPassword(boolean usingDefault) {
        putBoolean("using_default_password", usingDefault);
    }

    public String getFacebookId() {
        return getString("facebook_id", "");
    }

    public String getWorkId() {
        return getString("work_id", "");
    }

    public void setWorkId(String workId) {
        putString("work_id", workId);
    }

    public String getRegistrationToken() {
        return getString("registration_token", "");
    }

    public void setRegistrationToken(String token) {
        putString("registration_token", token);
    }

    public boolean isSkipTwofa() {
        // Defaults to true when never stored, so isMobileOtp, its inverse, is false until
        // skip_twofa is set to false.
        return preferences.getBoolean("skip_twofa", true);
    }

    public void setSkipTwofa(boolean skip) {
        putBoolean("skip_twofa", skip);
    }

    public boolean isSkipEmailTwofa() {
        // Also defaults to true when the key has never been written.
        return preferences.getBoolean("skip_email_twofa", true);
    }

    public void setSkipEmailTwofa(boolean skip) {
        putBoolean("skip_email_twofa", skip);
    }

    public boolean isMobileOtp() {
        return !isSkipTwofa();
    }

    public String getThemeColor() {
        // getPrimaryColor, getHeaderColor and getTitleBarColor all return this same value.
        return getString("background_color", DEFAULT_COLOR);
    }

    public String getPrimaryColor() {
        return getThemeColor();
    }

    public String getHeaderColor() {
        return getThemeColor();
    }

    public String getTitleBarColor() {
        return getThemeColor();
    }

    public void setBackgroundColor(String color) {
        putString("background_color", color);
    }

    public String getTextColor() {
        return getString("text_color", "");
    }

    public String getAppLogoPath() {
        return getString("logo", "");
    }

    public void setLogo(String logo) {
        putString("logo", logo);
    }

    public void setOrganizationLogo(String logo) {
        setLogo(logo);
    }

    public void setEmergencyServicesAvailable(boolean available) {
        putBoolean("emergency_services_available", available);
    }

    public boolean isCerraRewardsApp() {
        return preferences.getBoolean("cerra_rewards", false);
    }

    public void setCerraRewards(boolean cerraRewards) {
        putBoolean("cerra_rewards", cerraRewards);
    }

    public boolean isPointRewardzEnabled() {
        return preferences.getBoolean("has_point_categories", false);
    }

    public void setHasPointCategories(boolean hasPointCategories) {
        putBoolean("has_point_categories", hasPointCategories);
    }

    public boolean isDiscountRewardzEnabled() {
        return preferences.getBoolean("has_discount_categories", false);
    }

    public void setHasDiscountCategories(boolean hasDiscountCategories) {
        putBoolean("has_discount_categories", hasDiscountCategories);
    }

    public boolean isRewardsEnabled() {
        // True if either the point or the discount category flag is set; both default to false.
        return isPointRewardzEnabled() || isDiscountRewardzEnabled();
    }

    public boolean isRedemptionOnly() {
        return preferences.getBoolean("redemption_only", false);
    }

    public void setRedemptionOnly(boolean redemptionOnly) {
        putBoolean("redemption_only", redemptionOnly);
    }

    public boolean useTabbedDashboard() {
        return preferences.getBoolean("tabbed_dashboard", false);
    }

    public void setTabbedDashboard(boolean tabbedDashboard) {
        putBoolean("tabbed_dashboard", tabbedDashboard);
    }

    public boolean isWhatsHappeningEnabled() {
        // Any value other than exactly 1, including the default 0 when unset, counts as enabled,
        // so only storing 1 hides the section.
        return preferences.getInt("hide_whats_on", 0) != 1;
    }

    public void setHideWhatsOn(int hide) {
        putInt("hide_whats_on", hide);
    }

    public boolean isGreetingsEnabled() {
        // Unlike hide_whats_on, this flag is on only when the stored int is exactly 1;
        // hasGreetingsTab and isAtsnEnabled give the same answer.
        return preferences.getInt("show_greetings", 0) == 1;
    }

    public boolean hasGreetingsTab() {
        return isGreetingsEnabled();
    }

    public boolean isAtsnEnabled() {
        return isGreetingsEnabled();
    }

    public void setShowGreetings(int show) {
        putInt("show_greetings", show);
    }

    public boolean isLeaderboardHidden() {
        return preferences.getBoolean("isHideLeaderboard", false);
    }

    public boolean isLeaderboardDisabled() {
        return isLeaderboardHidden();
    }

    public boolean isRankHidden() {
        return preferences.getBoolean("hide_rank", false);
    }

    public boolean isAdmin() {
        // canAllocatePoints returns this same is_p2p_staff flag.
        return preferences.getBoolean("is_p2p_staff", false);
    }

    public boolean canAllocatePoints() {
        return isAdmin();
    }

    public void setP2PStaff(boolean staff) {
        putBoolean("is_p2p_staff", staff);
    }

    public int getPointLimit() {
        // The default -2 is the value hasUnlimitedPoints tests for, so an unset limit and an
        // explicitly stored -2 both mean unlimited.
        return preferences.getInt("p2p_points_limit", -2);
    }

    public int getPointsSetting() {
        return getPointLimit();
    }

    public boolean hasUnlimitedPoints() {
        return getPointLimit() == -2;
    }

    public void setP2pPointsLimit(int limit) {
        putInt("p2p_points_limit", limit);
    }

    public boolean isPointsDisplayEnabled() {
        return preferences.getBoolean("points_display_enabled", false);
    }

    public int getP2pCount() {
        // Defaults to 1 when unset; getAppreciationLevel returns the same value.
        return preferences.getInt("p2p_count", 1);
    }

    public int getAppreciationLevel() {
        return getP2pCount();
    }

    public void setEnableReceiptsUpload(int enable) {
        putInt("enable_receipts_upload", enable);
    }

    public void setEnableFacilityCheckin(String enable) {
        putString("enable_facility_checkin", enable);
    }

    public void setEnableReferralPage(String enable) {
        putString("enable_referral_page", enable);
    }

    public String getActivityTrackerFlag() {
        // Stored as text, defaulting to "0" when never written.
        return getString("enable_activity_tracker", "0");
    }

    public void setEnableActivityTracker(String enable) {
        putString("enable_activity_tracker", enable);
    }

    public String getStepTrackerFlag() {
        return getString("step_activity_limit", "0");
    }

    public void setStepActivityLimit(String limit) {
        // setStepCount and setConnectAppsState also write step_activity_limit, and
        // getConnectAppsState reads it back through getStepTrackerFlag.
        putString("step_activity_limit", limit);
    }

    public void setStepCount(String limit) {
        setStepActivityLimit(limit);
    }

    public String getConnectAppsState() {
        return getStepTrackerFlag();
    }

    public void setConnectAppsState(String state) {
        setStepActivityLimit(state);
    }

    public boolean isTrackerSetupEnabled() {
        String state = getStepTrackerFlag();
        // Blank text and "0" both count as off; for example "5000" gives true, while "" or "   "
        // give false.
        return !state.trim().equals("") && !state.equals("0");
    }

    public void setTrackerSetupDone() {
        putBoolean("tracker_setup_done", true);
    }

    public void markTrackerConnected() {
        // Marking the tracker connected only sets tracker_setup_done; no separate connected key is
        // written here.
        setTrackerSetupDone();
    }

    public void resetTrackerState() {
        // Removes all the listed tracker keys in one batch; removing a key that was never stored
        // has no effect.
        editor.remove("tracker_setup_done").remove("tracker_connected").remove("tracker_setup_pending")
                .remove("google_fit_enabled").remove("google_fit_connected").remove("google_fit_requested")
                .remove("shealth_enabled").remove("shealth_connected").remove("fitbit_active").apply();
    }

    public void resetSyncState() {
        // Clears the step sync date and the sync-disabled flag together, so the next read of
        // either sees no stored value.
        editor.remove("steps_sync_date").remove("step_sync_disabled").apply();
    }

    public void resetNotificationState() {
        editor.remove("notification_count").apply();
    }

    public void setSelectedTab(int tab) {
        putInt("selected_tab", tab);
    }

    public void setScreenId(int screenId) {
        putInt("screen_id", screenId);
    }

    public void setFragmentLevel(int level) {
        // setFragmentLevel stores its value under screen_id, the same key setScreenId writes.
        setScreenId(level);
    }

    public void setSelectedFilter(String filter) {
        putString("selected_filter", filter);
    }

    public void setRewardType(String rewardType) {
        putString("reward_type", rewardType);
    }
}
