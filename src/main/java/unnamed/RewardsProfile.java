/*
 * Gson model for a user's rewards profile. It holds point totals and tier data, step figures,
 * integer and boolean display flags, and nested lists of tiers, events, featured rewards,
 * campaigns and announcements. Greetings and its two entry types also implement Parcelable, so the
 * greetings part can be passed between Android components on its own. Boxed fields stay null when
 * their keys are absent, while the primitive boolean flags fall back to false. Gson fills private
 * fields through reflection, but they have no accessor here.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class RewardsProfile {
    /**
     * Each points field is a boxed Integer left null when its key is absent, so unboxing one
     * without a check throws NullPointerException.
     */
    @Expose
    @SerializedName("total_points")
    public Integer totalPoints;

    @Expose
    @SerializedName("current_tier")
    public Integer currentTier;

    @Expose
    @SerializedName("redeemed_points")
    public Integer redeemedPoints;

    @Expose
    @SerializedName("remaining_points")
    public Integer remainingPoints;

    /**
     * Kept as a raw string; no date parsing happens here.
     */
    @Expose
    @SerializedName("reward_tier_reset_date")
    public String rewardTierResetDate;

    /**
     * Null, not empty, when tier_infos is absent or null.
     */
    @Expose
    @SerializedName("tier_infos")
    public List<TierInfo> tierInfos = null;

    /**
     * Nested object holding a period, a list of name and url pairs, a data list and a pk.
     */
    @Expose
    @SerializedName("atsn_data")
    public AtsnData atsnData;

    @Expose
    @SerializedName("daily_steps")
    public Integer dailySteps;

    @Expose
    @SerializedName("average_steps")
    public Integer averageSteps;

    /**
     * Kept as text with no checks, while the step counts and the limit around it are boxed
     * Integers.
     */
    @Expose
    @SerializedName("step_tracker")
    public String stepTracker;

    @Expose
    @SerializedName("step_activity_limit")
    public Integer stepActivityLimit;

    @Expose
    @SerializedName("greetings")
    public Greetings greetings;

    /**
     * An Integer rather than a boolean, like showEvents and enableReferralPage; nothing here
     * limits it to 0 or 1.
     */
    @Expose
    @SerializedName("show_greetings")
    public Integer showGreetings;

    /**
     * Both multipliers are Doubles, so fractional JSON numbers keep their fraction.
     */
    @Expose
    @SerializedName("e_cash_multiplier")
    public Double cashMultiplier;

    @Expose
    @SerializedName("rewards_points_multiplier")
    private Double pointsMultiplier;

    @Expose
    @SerializedName("referral_count")
    public Integer referralCount;

    @Expose
    @SerializedName("points_since_tier_reset")
    public Integer pointsSinceTierReset;

    @Expose
    @SerializedName("enable_referral_page")
    public Integer enableReferralPage;

    @Expose
    @SerializedName("show_events")
    public Integer showEvents;

    @Expose
    @SerializedName("events")
    public List<Event> events = null;

    @Expose
    @SerializedName("featured_rewards")
    public List<FeaturedReward> featuredRewards = null;

    @Expose
    @SerializedName("campaigns")
    public List<Campaign> campaigns = null;

    /**
     * A boxed Boolean, so it can be null when the key is absent, unlike the primitive flags that
     * follow.
     */
    @Expose
    @SerializedName("is_user_hod")
    public Boolean isUserHod;

    /**
     * Primitive booleans: an absent key leaves false, and Gson skips an explicit JSON null rather
     * than storing it in a primitive.
     */
    @Expose
    @SerializedName("hide_team_leaderboard")
    public boolean hideTeamLeaderBoard;

    @Expose
    @SerializedName("hide_leaderboard")
    public boolean hideLeaderboard;

    @Expose
    @SerializedName("is_p2p_staff")
    public boolean isP2PStaff;

    @Expose
    @SerializedName("badge_counter")
    private Integer badgeCounter;

    @Expose
    @SerializedName("is_prod_user")
    public Boolean isUserProd;

    @Expose
    @SerializedName("prompt_password_expire")
    public Boolean shouldShowPasswordPrompt;

    /**
     * Read separately from shouldShowPasswordPrompt; nothing here ties the two values together.
     */
    @Expose
    @SerializedName("days_till_password_expire")
    public Integer daysForPasswordExpiry;

    /**
     * Null when the key is absent; each entry is an Announcement whose fields are mostly private.
     */
    @Expose
    @SerializedName("announcements")
    public List<Announcement> announcements = null;

    /**
     * One tier with a public name and max points; the level and min points are private.
     */
    public final class TierInfo {
        @Expose
        @SerializedName("tier_level")
        private Integer tierLevel;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("max_points")
        public Integer maxPoints;

        @Expose
        @SerializedName("min_points")
        private Integer minPoints;
    }

    /**
     * Unlike the other nested holders it is not final, so it can be subclassed.
     */
    public class AtsnData {
        @Expose
        @SerializedName("period")
        public PeriodRange period;

        /**
         * Each HodApiUrl pairs a name string with a url string.
         */
        @Expose
        @SerializedName("hod_api_urls")
        public List<HodApiUrl> hodApiUrls;

        @Expose
        @SerializedName("data")
        public List<AtsnEntry> data;

        @Expose
        @SerializedName("pk")
        public Integer pk;
    }

    /**
     * Only name and display are public; Gson fills the rest, but they stay private.
     */
    public final class Announcement {
        @Expose
        @SerializedName("id")
        private Integer id;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("display")
        public String display;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("organization")
        private Integer organization;

        /**
         * Object-typed fields take whatever Gson's default mapping gives for the JSON value: a
         * string, a Double for any number, a Boolean, a List, a map or null.
         */
        @Expose
        @SerializedName("type")
        private Object type;

        @Expose
        @SerializedName("thumbnail")
        private String thumbnail;

        @Expose
        @SerializedName("url")
        private Object url;

        @Expose
        @SerializedName("start")
        private String start;

        @Expose
        @SerializedName("end")
        private String end;

        /**
         * Declared as List<Object>, so department entries keep their raw Gson shape, such as maps
         * or Doubles.
         */
        @Expose
        @SerializedName("departments")
        private List<Object> departments;
    }

    /**
     * Holds the birthday and anniversary lists and can be both parsed by Gson and parcelled; its
     * only constructor reads from a Parcel.
     */
    public static final class Greetings implements Parcelable {
        /**
         * Android looks this field up by name when unparcelling Greetings.
         */
        public static final Parcelable.Creator<Greetings> CREATOR = new Parcelable.Creator<Greetings>() {
            @Override
            public Greetings createFromParcel(Parcel parcel) {
                return new Greetings(parcel);
            }

            @Override
            public Greetings[] newArray(int size) {
                return new Greetings[size];
            }
        };

        /**
         * Declared as ArrayList rather than List, so the result of readArrayList can be assigned
         * directly.
         */
        @Expose
        @SerializedName("event_birthday")
        public ArrayList<BirthdayEntry> eventBirthday = null;

        @Expose
        @SerializedName("event_anniversary")
        public ArrayList<AnniversaryEntry> eventAnniversary = null;

        /**
         * Reads the two lists in the order writeToParcel writes them, and each class loader lets
         * the parcel find the entry type's CREATOR. A list written as null reads back as null.
         */
        Greetings(Parcel parcel) {
            eventBirthday = parcel.readArrayList(BirthdayEntry.class.getClassLoader());
            eventAnniversary = parcel.readArrayList(AnniversaryEntry.class.getClassLoader());
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            // writeList records each entry's class name along with its data, and these two calls
            // must stay in this order to match the constructor.
            parcel.writeList(eventBirthday);
            parcel.writeList(eventAnniversary);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * One birthday entry with id, day, month, date and type fields plus the user's name, email
         * and thumbnail strings. Its parcel layout is three ints followed by six strings.
         */
        public static class BirthdayEntry implements Parcelable {
            public static final Parcelable.Creator<BirthdayEntry> CREATOR = new Parcelable.Creator<BirthdayEntry>() {
                @Override
                public BirthdayEntry createFromParcel(Parcel parcel) {
                    return new BirthdayEntry(parcel);
                }

                @Override
                public BirthdayEntry[] newArray(int size) {
                    return new BirthdayEntry[size];
                }
            };

            @Expose
            @SerializedName("id")
            private Integer id;

            @Expose
            @SerializedName("day")
            private Integer day;

            @Expose
            @SerializedName("month")
            private Integer month;

            @Expose
            @SerializedName("date")
            private String date;

            @Expose
            @SerializedName("type")
            private String type;

            @Expose
            @SerializedName("thumbnail")
            public String thumbnail;

            @Expose
            @SerializedName("user_first_name")
            public String userFirstName;

            @Expose
            @SerializedName("user_last_name")
            public String userLastName;

            @Expose
            @SerializedName("user_email")
            public String userEmail;

            BirthdayEntry(Parcel parcel) {
                // readInt values come back boxed, so these three fields are non-null after
                // unparcelling.
                id = parcel.readInt();
                day = parcel.readInt();
                month = parcel.readInt();
                date = parcel.readString();
                type = parcel.readString();
                thumbnail = parcel.readString();
                userFirstName = parcel.readString();
                userLastName = parcel.readString();
                userEmail = parcel.readString();
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // writeInt unboxes id, day and month, so each must be non-null before writing or
                // this throws NullPointerException; an entry parsed from JSON without those keys
                // cannot be parcelled.
                parcel.writeInt(id);
                parcel.writeInt(day);
                parcel.writeInt(month);
                parcel.writeString(date);
                parcel.writeString(type);
                parcel.writeString(thumbnail);
                parcel.writeString(userFirstName);
                parcel.writeString(userLastName);
                parcel.writeString(userEmail);
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * Same fields and parcel layout as BirthdayEntry, kept as a separate type for the
         * anniversary list.
         */
        public static class AnniversaryEntry implements Parcelable {
            public static final Parcelable.Creator<AnniversaryEntry> CREATOR = new Parcelable.Creator<AnniversaryEntry>() {
                @Override
                public AnniversaryEntry createFromParcel(Parcel parcel) {
                    return new AnniversaryEntry(parcel);
                }

                @Override
                public AnniversaryEntry[] newArray(int size) {
                    return new AnniversaryEntry[size];
                }
            };

            @Expose
            @SerializedName("id")
            private Integer id;

            @Expose
            @SerializedName("day")
            private Integer day;

            @Expose
            @SerializedName("month")
            private Integer month;

            @Expose
            @SerializedName("date")
            private String date;

            @Expose
            @SerializedName("type")
            private String type;

            @Expose
            @SerializedName("thumbnail")
            public String thumbnail;

            @Expose
            @SerializedName("user_first_name")
            public String userFirstName;

            @Expose
            @SerializedName("user_last_name")
            public String userLastName;

            @Expose
            @SerializedName("user_email")
            public String userEmail;

            AnniversaryEntry(Parcel parcel) {
                // Reads three ints then six strings, matching writeToParcel below field for field.
                id = parcel.readInt();
                day = parcel.readInt();
                month = parcel.readInt();
                date = parcel.readString();
                type = parcel.readString();
                thumbnail = parcel.readString();
                userFirstName = parcel.readString();
                userLastName = parcel.readString();
                userEmail = parcel.readString();
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // The same non-null rule as in BirthdayEntry applies here to id, day and month.
                parcel.writeInt(id);
                parcel.writeInt(day);
                parcel.writeInt(month);
                parcel.writeString(date);
                parcel.writeString(type);
                parcel.writeString(thumbnail);
                parcel.writeString(userFirstName);
                parcel.writeString(userLastName);
                parcel.writeString(userEmail);
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }
    }

    /**
     * A campaign with a title and start and end date strings, plus soldQuantity and target as
     * boxed Integers that may be null.
     */
    public final class Campaign {
        @Expose
        @SerializedName("pk")
        private Integer pk;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("brand_name")
        private String brandName;

        @Expose
        @SerializedName("organization")
        private Integer organization;

        @Expose
        @SerializedName("organization_name")
        private String organizationName;

        @Expose
        @SerializedName("start_date")
        public String startDate;

        @Expose
        @SerializedName("end_date")
        public String endDate;

        @Expose
        @SerializedName("sold_quantity")
        public Integer soldQuantity;

        @Expose
        @SerializedName("target")
        public Integer target;
    }

    /**
     * Only id, name and thumbnail are public; the location, timing, RSVP, points and push fields
     * are filled but private.
     */
    public final class Event {
        @Expose
        @SerializedName("id")
        public Integer id;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("thumbnail")
        public String thumbnail;

        /**
         * A list of Floats converted from JSON numbers, so its length is whatever the JSON holds.
         */
        @Expose
        @SerializedName("coordinates")
        private List<Float> coordinates;

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("capacity")
        private Integer capacity;

        @Expose
        @SerializedName("start")
        private String start;

        @Expose
        @SerializedName("end")
        private String end;

        @Expose
        @SerializedName("rsvp_state")
        private String rsvpState;

        /**
         * Object-typed, so either a date string or a number parses without error.
         */
        @Expose
        @SerializedName("rsvp_deadline")
        private Object rsvpDeadline;

        @Expose
        @SerializedName("points")
        private Integer points;

        @Expose
        @SerializedName("password")
        private String password;

        @Expose
        @SerializedName("send_push_notification")
        private Boolean sendPushNotification;
    }

    /**
     * A featured reward with a public pk, name and display image URL; the merchant and contact
     * details are nested private objects.
     */
    public final class FeaturedReward {
        @Expose
        @SerializedName("pk")
        public Integer pk;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("reward_description")
        private Object rewardDescription;

        @Expose
        @SerializedName("contact_details")
        private ContactDetails contactDetails;

        @Expose
        @SerializedName("merchant")
        private Merchant merchant;

        @Expose
        @SerializedName("points")
        private Integer points;

        @Expose
        @SerializedName("tier")
        private Integer tier;

        /**
         * quantity and validUntil are typed as Object, so their JSON type is not fixed here.
         */
        @Expose
        @SerializedName("quantity")
        private Object quantity;

        @Expose
        @SerializedName("valid_until")
        private Object validUntil;

        @Expose
        @SerializedName("website")
        private String website;

        /**
         * The JSON key is display_img_url, even though the field is named display.
         */
        @Expose
        @SerializedName("display_img_url")
        public String display;

        @Expose
        @SerializedName("thumbnail_img_url")
        private String thumbnailImgUrl;

        @Expose
        @SerializedName("is_featured")
        private Boolean isFeatured;

        @Expose
        @SerializedName("redeemable")
        private Boolean redeemable;

        /**
         * Name, description and website strings, all private.
         */
        public final class Merchant {
            @Expose
            @SerializedName("name")
            private String name;

            @Expose
            @SerializedName("description")
            private String description;

            @Expose
            @SerializedName("website")
            private String website;
        }

        /**
         * Contact fields for the reward, all private, with no accessors here.
         */
        public final class ContactDetails {
            @Expose
            @SerializedName("pk")
            private Integer pk;

            @Expose
            @SerializedName("email")
            private String email;

            @Expose
            @SerializedName("name")
            private String name;

            @Expose
            @SerializedName("phone")
            private String phone;

            @Expose
            @SerializedName("sms_number")
            private String smsNumber;
        }
    }

    /**
     * The same four single-letter keys as PeriodInfo, all read as strings; y and w are public,
     * while q and m are private.
     */
    public final class PeriodRange {
        @Expose
        @SerializedName("y")
        public String y;

        @Expose
        @SerializedName("w")
        public String w;

        @Expose
        @SerializedName("q")
        private String q;

        @Expose
        @SerializedName("m")
        private String m;
    }

    /**
     * A name and url string pair; the url is not validated here.
     */
    public final class HodApiUrl {
        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("url")
        public String url;
    }
}
