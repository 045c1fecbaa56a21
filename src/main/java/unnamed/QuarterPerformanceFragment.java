/*
 * Shows one department's quarterly performance without fetching anything: the data is copied in
 * onCreateView from the parent DepartmentDetailsFragment's departmentDetails. The department name
 * fills one text view, the period is shown as quarter, apostrophe, year, and the performance items
 * fill a three-column grid through PerformanceAdapter. The Context saved in onAttach feeds the
 * layout manager and the adapter, so it must be attached before the view is built.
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

public final class QuarterPerformanceFragment extends Fragment {

    /**
     * Stays null until onCreateView copies it from the parent; it is not refreshed afterwards, so
     * later changes in the parent are not shown until the view is rebuilt.
     */
    private PerformanceData performanceData = null;

    private TextView departmentName, periodText;
    private RecyclerView performanceList;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_performance_view, container, false);

        departmentName = view.findViewById(R.id.tv_department_name);
        periodText = view.findViewById(R.id.tv_period);
        performanceList = view.findViewById(R.id.rv_performance);

        performanceList.setLayoutManager(new GridLayoutManager(context, 3));
        // The first argument matches the grid's span count of 3; changing one without the other
        // would misalign the spacing.
        performanceList.addItemDecoration(new SpacingItemDecoration(3, 25));

        departmentName.setSelected(true);

        // Throws ClassCastException if the parent is another fragment type; a null parent leaves
        // performanceData null.
        DepartmentDetailsFragment parentFragment = (DepartmentDetailsFragment) this.getParentFragment();

        if(parentFragment != null)
            performanceData = parentFragment.departmentDetails;

        // performanceData must be non-null here, so the parent fragment must be a DepartmentDetailsFragment
        // whose departmentDetails is set.
        String department = this.performanceData.department;
        PeriodInfo periodInfo = this.performanceData.period;

        // A null or blank department name leaves the text view as the layout sets it.
        if(department != null && !department.trim().isEmpty() && !department.trim().equalsIgnoreCase(""))
            departmentName.setText(department);

        if (periodInfo != null)
            periodText.setText(String.format("%s'%s", periodInfo.quarter, periodInfo.year));

        PerformanceAdapter performanceAdapter = new PerformanceAdapter(context, performanceData.data, null, false, false, false);
        performanceList.setAdapter(performanceAdapter);

        return view;
    }
}
