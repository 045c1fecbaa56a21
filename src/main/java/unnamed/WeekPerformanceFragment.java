/*
 * Reads performance data from its parent DepartmentDetailsFragment while the view is built. It
 * fills the department title and a week'year period label, and hands the data list to a
 * PerformanceAdapter laid out in a three-column grid. The fragment has to be hosted as a child of
 * DepartmentDetailsFragment, because a parent of any other type fails the cast.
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

/**
 * Shows one department's performance entries in a three-column grid.
 */
public final class WeekPerformanceFragment extends Fragment {

    private TextView departmentName;
    private TextView periodText;
    private RecyclerView performanceList;

    /**
     * This stays null when there is no parent fragment or the parent holds no details.
     */
    private PerformanceData performanceData = null;

    private Context context;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_performance_view, container, false);
        departmentName = view.findViewById(R.id.tv_department_name);
        periodText = view.findViewById(R.id.tv_period);
        performanceList = view.findViewById(R.id.rv_performance);
        performanceList.setLayoutManager(new GridLayoutManager(context, 3));
        // Three columns with spacing 25, matching the GridLayoutManager span.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(3, 25);
        performanceList.addItemDecoration(itemDecoration);
        // TextView marquee scrolling runs only while the view is selected.
        departmentName.setSelected(true);

        // getParentFragment returns null when the fragment is added directly to an activity, and
        // the null check below covers that case.
        DepartmentDetailsFragment parent = (DepartmentDetailsFragment) getParentFragment();
        if (parent != null) {
            performanceData = parent.departmentDetails;
        }

        if (performanceData != null) {
            String department = performanceData.department;
            PeriodInfo period = performanceData.period;

            // A null department name is skipped and the layout's text stays.
            if (department != null) {
                // A blank department name leaves the layout's text unchanged.
                if (!department.trim().isEmpty() && !department.trim().equalsIgnoreCase(""))
                    departmentName.setText(department);
            }
            if (period != null) {
                // Joins week and year with an apostrophe; for example "12" and "24" give
                // "12'24".
                periodText.setText(String.format("%s'%s", period.week, period.year));
            }
        }

        // When no details were found, the adapter gets null instead of a list.
        PerformanceAdapter performanceAdapter = new PerformanceAdapter(context, performanceData != null ? performanceData.data : null, null, true, false, false);
        performanceList.setAdapter(performanceAdapter);

        return view;
    }
}
