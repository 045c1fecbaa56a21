package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of the team leaderboard: rank, department name, member count with average points, and the
 * department's total points.
 */
public final class DepartmentRankAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<DepartmentRank> departments;

    public DepartmentRankAdapter(Activity activity, ArrayList<DepartmentRank> departments) {
        this.activity = activity;
        this.departments = departments;
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public DepartmentRank getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_department_rank, parent, false);
        }
        DepartmentRank department = departments.get(position);
        TextView rankText = (TextView) convertView.findViewById(R.id.tv_department_rank);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_department_name);
        TextView membersText = (TextView) convertView.findViewById(R.id.tv_department_members);
        TextView pointsText = (TextView) convertView.findViewById(R.id.tv_department_points);

        rankText.setText(String.valueOf(department.rank));
        nameText.setText(department.name);
        membersText.setText(activity.getString(R.string.perf_members_average,
                department.membersCount, department.averagePoints));
        pointsText.setText(department.totalPoints);
        return convertView;
    }
}
