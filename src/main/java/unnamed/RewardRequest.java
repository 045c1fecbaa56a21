/*
 * Gson body for a reward request: reward, quantity and reward location strings, plus a nested
 * UserData with contact, account, password and amount fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class RewardRequest {
    @SerializedName("reward")
    public String reward;
    @SerializedName("quantity")
    public String quantity;
    @SerializedName("user_data")
    public UserData user_data;
    @SerializedName("reward_location")
    public String reward_location;

    public final class UserData {
        @SerializedName("email")
        public String email;
        @SerializedName("phone_number")
        public String phoneNumber;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("phone")
        public String phone;
        @SerializedName("pln_number")
        public String pln_number;
        @SerializedName("customer_id")
        public String customer_id;
        @SerializedName("address")
        public String address;
        @SerializedName("amount")
        public Integer amount;
        @SerializedName("password")
        public String password;
    }
}
