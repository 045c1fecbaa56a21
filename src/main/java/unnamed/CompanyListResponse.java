package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The companies a new user can sign up with. results stays null, not empty, when the JSON has no
 * such key.
 */
public final class CompanyListResponse {
    @Expose
    @SerializedName("results")
    public List<Company> results = null;

    public static final class Company {
        @Expose
        @SerializedName("pk")
        public Integer pk;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("slug")
        public String slug;
    }
}
