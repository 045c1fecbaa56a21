package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Four raw string period values; none is parsed or checked here.
 */
public final class PeriodInfo {
    @Expose
    @SerializedName("q")
    public String q;

    @Expose
    @SerializedName("y")
    public String y;

    @Expose
    @SerializedName("w")
    public String w;

    @Expose
    @SerializedName("m")
    public String m;
}
