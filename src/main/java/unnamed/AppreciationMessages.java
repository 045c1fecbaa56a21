package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The appreciations a user received for one strength: who sent each, its subject, message,
 * points and date. results stays null, not empty, when the JSON has no such key.
 */
public final class AppreciationMessages {
    @Expose
    @SerializedName("count")
    public Integer count;

    @Expose
    @SerializedName("results")
    public List<Appreciation> results;

    public static final class Appreciation {
        @Expose
        @SerializedName("pk")
        public int pk;

        @Expose
        @SerializedName("sender_name")
        public String senderName;

        /** Relative path, appended to the API base URL. */
        @Expose
        @SerializedName("sender_pic_url")
        public String senderPicUrl;

        @Expose
        @SerializedName("strength_name")
        public String strengthName;

        @Expose
        @SerializedName("subject")
        public String subject;

        @Expose
        @SerializedName("message")
        public String message;

        @Expose
        @SerializedName("points")
        public int points;

        /** "yyyy-MM-dd" or "yyyy-MM-dd'T'HH:mm:ss...". */
        @Expose
        @SerializedName("created")
        public String created;
    }
}
