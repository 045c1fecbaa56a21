package unnamed;

/**
 * Reports the category or department picked in a filter screen to the host activity
 */
public interface FilterListener {

    /**
     * Sends the department picked in the department filter, with its organization
     */
    void onDepartmentFilterApplied(int departmentPk, String department, int organizationPk, String organization);

    /**
     * Sends the category picked in the category filter and the leaderboard tab it was opened from
     */
    void onCategoryFilterApplied(int categoryId, String categoryName, int tabPosition);
}
