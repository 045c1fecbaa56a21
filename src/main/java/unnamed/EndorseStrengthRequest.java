package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body of an appreciation: the user appreciated, for which strength, with what subject,
 * message and points, and whether the user's department is told as well.
 */
public final class EndorseStrengthRequest {
    @Expose
    @SerializedName("user")
    public int user;

    @Expose
    @SerializedName("strength")
    public Integer strength;

    @Expose
    @SerializedName("subject")
    public String subject;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("points")
    public int points;

    @Expose
    @SerializedName("notify_department")
    public boolean notifyDept;
}
