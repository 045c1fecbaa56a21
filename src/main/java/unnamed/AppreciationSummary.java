/*
 * Gson model for an appreciation summary: remaining points, appreciation left and value, and a
 * list of Strength entries. Each Strength carries its own id, name, icon, subject, message and
 * points.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class AppreciationSummary {
    @Expose
    @SerializedName("remaining_points")
    private Integer remainingPoints;

    @Expose
    @SerializedName("appreciation_left")
    public String appreciationLeft;

    /**
     * A primitive int, so an absent key leaves zero rather than null.
     */
    @Expose
    @SerializedName("appreciation_value")
    public int appreciationValue;

    /**
     * Stays null, not empty, when the key is absent or null, so callers must check it before
     * iterating.
     */
    @Expose
    @SerializedName("strengths")
    public List<Strength> strengths = null;

    public final class Strength {
        @Expose
        @SerializedName("id")
        public Integer id;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("icon")
        public String icon;

        @Expose
        @SerializedName("subject")
        public String subject;

        @Expose
        @SerializedName("message")
        public String message;

        @Expose
        @SerializedName("points")
        public Integer points;

        @Expose
        @SerializedName("organization")
        private Integer organization;
    }
}
