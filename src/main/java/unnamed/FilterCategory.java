package unnamed;

/**
 * One point category of the leaderboard filter. id is the category's pk, or -1 for "All".
 */
public final class FilterCategory {
    public final String name;
    public final int id;

    public FilterCategory(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
