/*
 * Fills the team leaderboard rows. It hands ListRowAdapter the list and the item_department_rank
 * layout, and bind fills one row's four texts from a DepartmentRank.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of the team leaderboard: rank, department name, member count with average points, and the
 * department's total points.
 */
public final class DepartmentRankAdapter extends ListRowAdapter<DepartmentRank> {

    public DepartmentRankAdapter(Activity activity, ArrayList<DepartmentRank> departments) {
        super(activity, departments, R.layout.item_department_rank);
    }

    @Override
    protected void bind(DepartmentRank department, View view, int position) {
        TextView rankText = (TextView) view.findViewById(R.id.tv_department_rank);
        TextView nameText = (TextView) view.findViewById(R.id.tv_department_name);
        TextView membersText = (TextView) view.findViewById(R.id.tv_department_members);
        TextView pointsText = (TextView) view.findViewById(R.id.tv_department_points);

        // Converted to a String first, because setText(int) would treat the rank as a string
        // resource id.
        rankText.setText(String.valueOf(department.rank));
        nameText.setText(department.name);
        // Both values arrive as the server's strings and are put into the perf_members_average
        // format unchanged.
        membersText.setText(context.getString(R.string.perf_members_average,
                department.membersCount, department.averagePoints));
        pointsText.setText(department.totalPoints);
    }
}
