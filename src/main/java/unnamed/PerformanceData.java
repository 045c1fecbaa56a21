package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A department's performance: its name, the current period and one entry per measure. The week,
 * month and quarter tabs all show the same entries, each with its own period's value.
 */
public final class PerformanceData {
    @Expose
    @SerializedName("department")
    public String department;

    @Expose
    @SerializedName("period")
    public PeriodInfo period;

    @Expose
    @SerializedName("data")
    public List<Measure> data;

    /**
     * One measure and its value for the week (w), month (m) and quarter (q) of the period.
     */
    public static final class Measure {
        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("w")
        public String w;

        @Expose
        @SerializedName("m")
        public String m;

        @Expose
        @SerializedName("q")
        public String q;
    }
}
