package unnamed;

/**
 * One reward of a rewards list (EligibleRewardzActivity, NearByRewards), as read from the "results"
 * array of the rewards response. RewardsAdapter shows it as a row.
 */
public final class Reward {
    public String pk;
    /**
     * The thumbnail path as the server sends it, relative to the base URL.
     */
    public String image;
    public String name;
    public String description;
    public String points;
    public boolean redeemable;
    public boolean isFeatured;

    public Reward(String pk, String image, String name, String description, String points,
                  boolean redeemable, boolean isFeatured) {
        this.pk = pk;
        this.image = image;
        this.name = name;
        this.description = description;
        this.points = points;
        this.redeemable = redeemable;
        this.isFeatured = isFeatured;
    }
}
