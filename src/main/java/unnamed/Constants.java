/*
 * Shared app-wide values and two input checks. The push action names are plain strings. pushAction
 * and logoutRequested are mutable statics that any class can read or set, so they act as shared
 * process state rather than constants. RequestType tags each server call so that one callback can
 * tell which request answered. Both validators trim their input before matching, so spaces around
 * an otherwise valid entry do not make it fail.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Patterns;

public final class Constants {
    public static final String ACTION_PROFILE_UPDATED = "profile_updated";
    public static final String ACTION_CONNECT_APPS = "open_connect_apps";
    public static final String ACTION_REFERRAL = "open_referral";
    public static final String ACTION_FACILITY_CHECKIN = "open_facility_checkin";
    public static final String ACTION_DASHBOARD_SUB_TAB = "open_dashboard_sub_tab";
    public static final String ACTION_CALENDAR = "open_calendar";
    /**
     * DEFAULT_ACTION and TRACKER_SETUP_COMPLETED both point at ACTION_PROFILE_UPDATED, so a
     * comparison against any of the three matches "profile_updated".
     */
    public static final String DEFAULT_ACTION = ACTION_PROFILE_UPDATED;
    public static final String TRACKER_SETUP_COMPLETED = DEFAULT_ACTION;
    /**
     * Starts at the default action; it is not final, so its value is whatever was assigned last.
     */
    public static String pushAction = DEFAULT_ACTION;

    public static final String REWARDS_ENDPOINT = "rewards/api/rewards/";

    public static boolean logoutRequested = false;

    public enum RequestType {
        LOGIN, REGISTER, GET_COMPANY_LIST, GET_BRANCH_LIST, OTP_VERIFICATION, RESEND_OTP, GCM_REGISTER,
        LOGOUT_API, CHANGE_PASSWORD, EDIT_PROFILE, USER_PROFILE, WORK_UNIQUE_ID,
        NEW_DASHBOARD, WHATS_ON, NOTIFICATION, NOTIFICATION_COUNT, NOTIFICATION_READ, NOTIFICATION_DELETE,
        EVENTS, ANNOUNCEMENTS, GREETINGS, HISTORY, POINTS_SUMMARY,
        REWARDS, NEARBY_REWARDS, REWARD_DETAIL, REDEEM_REWARD,
        APPRECIATE_STRENGTHS, P2P_USERS_STRENGTHS, P2P_ENDORSE_STRENGTH, APPRECIATION_MESSAGES, P2P_USERS_LIST, SEARCH_USERS,
        DEPARTMENT_USERS, ORGANIZATION, REFERRAL, NTUC_REFERRAL,
        POINT_CATEGORY, LEADERBOARD, LEADERBOARD_FILTER, DEPARTMENT_LIST, ORG_DEPARTMENTS, DEPARTMENT_DETAILS, HOD_GRAPH,
        CONNECT_TRACKERS, DISCONNECT_TRACKER, SEND_AUTH_CODE, STEPS_POST,
        UPLOAD_RECEIPTS, GET_RECEIPTS, FACILITY_BY_CATEGORY, FACILITY_DETAIL, CHECK_INTO_FACILITY, CUSTOMER_SUPPORT,
        EVENT_DETAIL, FACILITY_CATEGORIES
    }

    public enum ReceiptStatus {
        ALL, PROCESSING, APPROVED, REJECTED
    }

    /**
     * No instances; every member is static.
     */
    private Constants() {
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidMobileNumber(String number) {
        // An optional leading plus, then 8 to 15 digits only: "+6591234567" (10 digits) passes,
        // "9123-4567" fails on the dash, and "1234567" fails with only 7 digits.
        return number != null && number.trim().matches("\\+?[0-9]{8,15}");
    }
}
