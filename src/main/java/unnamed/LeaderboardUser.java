package unnamed;

import java.util.ArrayList;

/**
 * One row of the individual leaderboard, as parsed from a "relative_ranked_users" or
 * "ranked_users" entry. rank is 0 when the entry has none.
 */
public final class LeaderboardUser {
    public final String totalPoints;
    public final int pk;
    public final String firstName;
    public final String lastName;
    public final String imageUrl;
    public final int rank;
    public final boolean isProfilePublic;
    public final ArrayList<String> departments;

    public LeaderboardUser(String totalPoints, int pk, String firstName, String lastName, String imageUrl,
                           int rank, boolean isProfilePublic, ArrayList<String> departments) {
        this.totalPoints = totalPoints;
        this.pk = pk;
        this.firstName = firstName;
        this.lastName = lastName;
        this.imageUrl = imageUrl;
        this.rank = rank;
        this.isProfilePublic = isProfilePublic;
        this.departments = departments;
    }
}
