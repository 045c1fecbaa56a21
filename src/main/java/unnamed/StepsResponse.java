/*
 * Gson model for a list of step entries, each holding a date_time string and an int value.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class StepsResponse {
    @SerializedName("steps")
    public ArrayList<StepEntry> steps;

    public final class StepEntry {
        @SerializedName("date_time")
        public String date_time;

        /**
         * Zero when the key is absent.
         */
        @SerializedName("value")
        public int value;
    }
}
