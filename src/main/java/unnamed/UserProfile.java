package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's profile as the server sends it for "current" or for a user's pk. The keys are those
 * that EditProfile.ProfileRequest sends back. departments and strengths stay null, not empty,
 * when the JSON has no such key.
 */
public final class UserProfile {
    @Expose
    @SerializedName("pk")
    public int pk;

    @Expose
    @SerializedName("first_name")
    public String firstName;

    @Expose
    @SerializedName("last_name")
    public String lastName;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("phone_number")
    public String phoneNumber;

    /** Relative path, appended to the API base URL. */
    @Expose
    @SerializedName("profile_pic_url")
    public String profilePicUrl;

    /** "yyyy-MM-dd"; may be null or the text "null". */
    @Expose
    @SerializedName("date_of_birth")
    public String dateOfBirth;

    @Expose
    @SerializedName("is_dob_public")
    public boolean isDobPublic;

    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("address2")
    public String address2;

    @Expose
    @SerializedName("real_title")
    public String realTitle;

    @Expose
    @SerializedName("official_title")
    public String officialTitle;

    /** The names of the user's departments. */
    @Expose
    @SerializedName("departments")
    public List<String> departmentsList;

    /** The user's main department, shown on the appreciate screen. */
    @Expose
    @SerializedName("department_name")
    public String departmentName;

    @Expose
    @SerializedName("rank")
    public int rank;

    /** Null when the organisation has no tiers. */
    @Expose
    @SerializedName("current_tier")
    public String currentTier;

    /** True when the user's received appreciations are not shown to others. */
    @Expose
    @SerializedName("hide_appreciation")
    public boolean hideAppreciation;

    /** The strengths the user has been appreciated for. */
    @Expose
    @SerializedName("strengths")
    public List<Strength> strengths;

    public static final class Strength {
        @Expose
        @SerializedName("pk")
        public int pk;

        @Expose
        @SerializedName("name")
        public String name;

        /** Relative path of the strength's icon, appended to the API base URL. */
        @Expose
        @SerializedName("icon")
        public String icon;

        /** How many appreciations the user has received for this strength. */
        @Expose
        @SerializedName("count")
        public int count;
    }
}
