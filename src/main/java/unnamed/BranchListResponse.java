package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The branches (departments) of one company. departments stays null, not empty, when the JSON has
 * no such key.
 */
public final class BranchListResponse {
    @Expose
    @SerializedName("departments")
    public List<Department> departments = null;

    public static final class Department {
        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("slug")
        public String slug;
    }
}
