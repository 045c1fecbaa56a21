/*
 * Gson model pairing a token string with an employee_id string.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class EmployeeToken {
    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("employee_id")
    public String employeeID;
}
