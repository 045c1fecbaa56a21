package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The organisation's departments, as the department list request answers: count and
 * results[{pk, name}].
 */
public final class DepartmentList {
    @Expose
    @SerializedName("count")
    public Integer count;

    @Expose
    @SerializedName("results")
    public List<Department> results;

    public static final class Department {
        @Expose
        @SerializedName("pk")
        public Integer pk;

        @Expose
        @SerializedName("name")
        public String name;
    }
}
