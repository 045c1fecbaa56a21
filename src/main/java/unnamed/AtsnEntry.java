package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the dashboard's ATSN data (RewardsProfile.AtsnData.data): a labelled value for the
 * period the AtsnData names. Gson fills it from the dashboard response.
 */
public final class AtsnEntry {
    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("value")
    public String value;
}
