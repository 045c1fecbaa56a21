/*
 * Shows department performance cards in a two-column grid, loaded from a URL passed as an
 * argument. newInstance stores the URL, onCreate reads it back, and onCreateView sets up the grid
 * and requests the departments. onSuccess turns the reply into a PerformanceAdapter. Nothing is
 * drawn until a reply with a body arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;

import utils.AppController;

public final class HodDepartmentFragment extends Fragment implements RestCallback {

    private RecyclerView departmentRecycler;
    private Context context;
    /**
     * Read from the arguments in onCreate; it stays null if the fragment was created without
     * arguments.
     */
    private String departmentsUrl;

    public HodDepartmentFragment() {}

    /**
     * The URL is stored under HodViewFragment.URL_OF_TABS. onCreate must read it back with the same key.
     */
    public static HodDepartmentFragment newInstance(String departmentsUrl) {
        HodDepartmentFragment fragment = new HodDepartmentFragment();
        Bundle args = new Bundle();
        args.putString(HodViewFragment.URL_OF_TABS, departmentsUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            departmentsUrl = getArguments().getString(HodViewFragment.URL_OF_TABS);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for adapters, strings and dialogs, which cast it to Activity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hoddept_performance, container, false);
        departmentRecycler = view.findViewById(R.id.rv_hod_dept_performance);
        departmentRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        // A fresh GridLayoutManager with two columns and a spacing decoration are attached each
        // time the view is created.
        departmentRecycler.addItemDecoration(new SpacingItemDecoration(2, 25));

        // The request is sent on every view creation, so rebuilding this tab's view fetches the
        // departments again.
        if (AppController.isNetworkAvailable()) {
            RestService.getInstance(context).getHODDepartments(
                    AppController.getInstance().getAuthHeaders(),
                    departmentsUrl,
                    new MyCallback(context, this,
                            true,
                            context.getString(R.string.loading_data),
                            RequestType.DEPARTMENT_DETAILS
                    )
            );
        } else {
            AppController.getInstance().showDialog((Activity) context,
                    true,
                    context.getString(R.string.error),
                    context.getString(R.string.no_internet));
        }

        return view;
    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {
        // Failures show a fixed generic message rather than the throwable's text.
        AppController.getInstance().showDialog((Activity) context,
                true,
                context.getString(R.string.error),
                context.getString(R.string.something_went_wrong));
    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        // The body is cast to DepartmentGroup whatever requestType says, since DEPARTMENT_DETAILS
        // is the only request this fragment sends. A null body leaves the grid empty.
        DepartmentGroup groupInfo = (DepartmentGroup) response.body();

        if (groupInfo !=null) {
            List<DepartmentGroup.Department> departments = groupInfo.departments;

            PerformanceAdapter performanceAdapter = new PerformanceAdapter(
                    context,
                    new ArrayList<>(),
                    departments,
                    false,
                    false,
                    true);
            // Each reply replaces any earlier adapter.
            departmentRecycler.setAdapter(performanceAdapter);
        }
    }
}
