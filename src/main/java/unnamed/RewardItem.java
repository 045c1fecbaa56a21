package unnamed;

/**
 * One reward category of the rewards tabs, as read from the categories response. category is the
 * display name and categoryType the slug sent as "?category=" by EligibleRewardzActivity; json is
 * the category's raw JSON, which RewardzFilterActivity reads the sub-categories from.
 */
public final class RewardItem {
    public String imageUrl;
    public String name;
    public String icon;
    public String slug;
    public String json;
    public String category;
    public String categoryType;

    public RewardItem(String imageUrl, String name, String icon, String slug, String json) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.icon = icon;
        this.slug = slug;
        this.json = json;
        this.category = name;
        this.categoryType = slug;
    }
}
