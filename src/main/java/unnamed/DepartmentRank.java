package unnamed;

/**
 * One row of the team leaderboard, as parsed from a "ranked_departments" entry. The numbers are
 * kept as the server's strings, except the rank.
 */
public final class DepartmentRank {
    public final String totalPoints;
    public final String pk;
    public final String averagePoints;
    public final String membersCount;
    public final String name;
    public final int rank;

    public DepartmentRank(String totalPoints, String pk, String averagePoints, String membersCount,
                          String name, int rank) {
        this.totalPoints = totalPoints;
        this.pk = pk;
        this.averagePoints = averagePoints;
        this.membersCount = membersCount;
        this.name = name;
        this.rank = rank;
    }
}
