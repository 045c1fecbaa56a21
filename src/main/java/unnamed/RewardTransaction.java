package unnamed;

/**
 * One entry of the points history: why points moved (reason and its category), how many, when,
 * and, for a redemption, the voucher's code, barcode and reward.
 */
public class RewardTransaction {
    public String reason;
    public String category;
    /** Points as an integer string; negative for points spent. */
    public String points;
    /** "yyyy-MM-dd'T'HH:mm:ss..." as the server sends it. */
    public String created;
    public String icon;
    /** What the entry was for: a facility, a value, an event type or a reward name. */
    public String value;
    public String redemptionCode;
    /** URL of the voucher's barcode image; empty or "null" when there is none. */
    public String barcode;
    public String cardNumber;
    public String redemptionType;
    public String rewardName;
    public String rewardImageUrl;

    public RewardTransaction(String reason, String category, String points, String created, String icon,
                             String value, String redemptionCode, String barcode, String cardNumber,
                             String redemptionType, String rewardName, String rewardImageUrl) {
        this.reason = reason;
        this.category = category;
        this.points = points;
        this.created = created;
        this.icon = icon;
        this.value = value;
        this.redemptionCode = redemptionCode;
        this.barcode = barcode;
        this.cardNumber = cardNumber;
        this.redemptionType = redemptionType;
        this.rewardName = rewardName;
        this.rewardImageUrl = rewardImageUrl;
    }
}
