/*
 * Gson model that reads the JSON keys q, y, w and m as strings into quarter, year, week and month.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PeriodInfo {
    @Expose
    @SerializedName("q")
    public String quarter;

    @Expose
    @SerializedName("y")
    public String year;

    @Expose
    @SerializedName("w")
    public String week;

    @Expose
    @SerializedName("m")
    public String month;
}
