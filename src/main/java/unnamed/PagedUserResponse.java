/*
 * Gson model for one page of users: a total count, the next and previous page strings, and the
 * users on this page.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PagedUserResponse {
    @Expose
    @SerializedName("count")
    public Integer count;

    @Expose
    @SerializedName("next")
    public String next;

    @Expose
    @SerializedName("previous")
    private String previous;

    /**
     * Null when the key is absent; each User carries a pk, first and last names, an email and a
     * profile picture URL string.
     */
    @Expose
    @SerializedName("results")
    public List<User> results = null;

    public final class User {
        @Expose
        @SerializedName("pk")
        public Integer pk;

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
        @SerializedName("profile_pic_url")
        public String profilePicUrl;
    }
}
