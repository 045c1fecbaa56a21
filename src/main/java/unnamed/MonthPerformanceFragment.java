/*
 * Shows one department's performance: its name, its month and year, and a three-column grid of
 * performance items. It holds no data of its own. onCreateView takes the PerformanceData object
 * from the enclosing DepartmentDetailsFragment, so it works only when nested inside that fragment
 * and after the parent has filled departmentDetails.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

public final class MonthPerformanceFragment extends Fragment {
    private Context context;
    private PerformanceData performanceData = null;
    private TextView departmentText;
    private TextView periodText;
    private RecyclerView performanceList;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_performance_view, viewGroup, false);

        departmentText = view.findViewById(R.id.tv_department_name);
        periodText = view.findViewById(R.id.tv_period);
        performanceList = view.findViewById(R.id.rv_performance);
        performanceList.setLayoutManager(new GridLayoutManager(context, 3));
        performanceList.addItemDecoration(new SpacingItemDecoration(3, 25));
        departmentText.setSelected(true);

        // The data is taken from the parent fragment this one is nested in
        DepartmentDetailsFragment parent = (DepartmentDetailsFragment) getParentFragment();
        if (parent != null) {
            performanceData = parent.departmentDetails;
        }

        // performanceData must be non-null here; it starts null and is set only when a parent
        // fragment exists.
        String department = performanceData.department;
        PeriodInfo period = performanceData.period;

        // A null, empty or whitespace-only department keeps whatever text the layout gives the
        // view.
        if (department != null && !department.trim().isEmpty() && !department.trim().equalsIgnoreCase("")) {
            departmentText.setText(department);
        }

        if (period != null) {
            // Joins month and year with an apostrophe, so month "Mar" and year "24" give "Mar'24".
            periodText.setText(String.format("%s'%s", period.month, period.year));
        }

        PerformanceAdapter adapter = new PerformanceAdapter(context, performanceData.data, null, false, true, false);
        performanceList.setAdapter(adapter);
        return view;
    }
}
