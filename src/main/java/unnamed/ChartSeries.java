/*
 * Gson model for one chart series: name, color, footer, two Integer deltas and rows of data.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ChartSeries {
    @Expose
    @SerializedName("yDelta")
    private Integer yDelta;

    @Expose
    @SerializedName("xDelta")
    private Integer xDelta;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("color")
    public String color;

    /**
     * Each row is a list of strings, so JSON numbers in a row arrive as their text and callers
     * parse them.
     */
    @Expose
    @SerializedName("data")
    public List<List<String>> data = null;

    @Expose
    @SerializedName("footer")
    public String footer;
}
