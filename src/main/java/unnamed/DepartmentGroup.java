/*
 * Gson model for a titled group of departments, each with a name, a pk and a color code string.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class DepartmentGroup {
    @Expose
    @SerializedName("title")
    private String title;

    /**
     * Null rather than empty when the key is absent; title is private and has no accessor here.
     */
    @Expose
    @SerializedName("departments")
    public List<Department> departments = null;


    public final class Department {
        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("pk")
        public Integer pk;

        @Expose
        @SerializedName("color_code")
        public String colorCode;
    }
}
