package unnamed;

/**
 * Event listener interface
 */
public interface EventListener {

    /**
     * Sends the department picked in the department filter, with its organization
     */
    void onDepartmentFilterApplied(int departmentPk, String department, int organizationPk, String organization);

    /**
     * Sends the category picked in the category filter and the leaderboard tab it was opened from
     */
    void onCategoryFilterApplied(int categoryId, String categoryName, int tabPosition);
}
