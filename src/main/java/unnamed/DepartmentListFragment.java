/*
 * Fetches a department list and shows it in a RecyclerView with a preselected row, then reports
 * the choice when apply is tapped. onCreateView reads the arguments, applies the theme and sends
 * one of two requests. onSuccess passes either response to parseDepartments, which rebuilds the
 * list and picks the row whose pk matches. Row taps reach setSelectedDepartment through the
 * adapter's selectionListener, and the apply button sends the current department and organization
 * to FilterListener.onDepartmentFilterApplied.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

/**
 * Lets the user pick one department, optionally within one organization, and hands the choice to
 * the hosting FilterListener. The list always starts with an "All" row whose pk is -1.
 */
public final class DepartmentListFragment
        extends Fragment
        implements RestCallback {
    private Context context;
    /**
     * This is the department that apply reports. It is set from the arguments, then by
     * parseDepartments to the selected row, then by row taps.
     */
    private int departmentPk = -1;
    /**
     * With -1, all departments are requested; any other value requests that organization's
     * departments.
     */
    private int organizationPk = -1;
    private String departmentName;
    private String orgName;
    private RecyclerView recyclerView;
    private DepartmentAdapter departmentAdapter;
    private List<Department> departments;
    private FilterListener listener;
    /**
     * Index into departments, counting the "All" row. It stays at its starting 0 when no pk
     * matches, so "All" is chosen.
     */
    private int selectedIndex;
    private TextView emptyView;
    private TextView orgNameView;

    public
    DepartmentListFragment() { }


 @Override
    public
    void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Casting here makes a host that does not implement FilterListener fail when the fragment
        // attaches, not later when apply is clicked.
        try {
            listener = (FilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement this interface");
        }
    }

    @Override
    public
    View onCreateView(LayoutInflater inflater,
                      ViewGroup container,
                      Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_department_list, container, false);
        // A new list and adapter are made on each view creation, so an earlier view's rows are not
        // reused.
        departments = new ArrayList<>();
        departmentAdapter = new DepartmentAdapter(departments);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key. The -1 defaults therefore hold only when
            // there are no arguments at all.
            departmentPk = bundle.getInt("department_pk");
            orgName = bundle.getString("org_name");
            organizationPk = bundle.getInt("organization_pk");
        }

        TextView applyButton = view.findViewById(R.id.tv_appy);
        AppSettings settings = AppSettings.getInstance(context);
        String headerColor = settings.getThemeColor();
        if (!headerColor.trim().equals("")) {
            RelativeLayout titleBar = view.findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(Color.parseColor(headerColor));
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setColor(Color.parseColor(headerColor));
            // The corner radius is in pixels and gives the apply button rounded ends in the theme
            // color.
            bgShape.setCornerRadius(45);
            applyButton.setBackground(bgShape);
            applyButton.setTextColor(Color.parseColor("#ffffff"));
        }
        emptyView = view.findViewById(R.id.tv_error);
        orgNameView = view.findViewById(R.id.tv_org_name);
        recyclerView = view.findViewById(R.id.rv_dept);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        if (AppController.isNetworkAvailable()) {
            // The all-departments response carries its rows under "results", and the organization
            // response under "departments"; parseDepartments picks the key from the request type.
            if (organizationPk == -1) {
                HashMap<String, String> headers = AppController.getInstance().getHeaders();
                RestService.getInstance(context).getDepartments(headers, new MyCallback<>(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.DEPARTMENT_LIST));
            }else if(AppController.isNetworkAvailable()){
                // The organization pk is sent as a string path value.
                RestService.getInstance(context).getDepartmentsOfOrg(AppController.getInstance().getHeaders(), String.valueOf(organizationPk), new MyCallback<>(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.ORG_DEPARTMENTS));
            }else {
                AppController.getInstance().showAlertDialog((Activity)context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
            }
        } else {
            AppController.getInstance().showErrorDialog((Activity)context, context.getString(R.string.error), context.getString(R.string.no_internet_connection), true);
        }


        applyButton.setOnClickListener(v -> {
            onDepartmentConfirm(v);
        });

        // The lambda's parameters shadow the fields of the same names; only setSelectedDepartment
        // writes the fields. Nothing is sent until apply.
        departmentAdapter.selectionListener = (departmentPk, departmentName) -> {
            setSelectedDepartment(departmentPk, departmentName);
        };

        return view;
    }


    private void onDepartmentConfirm(View v) {
        // organizationPk and orgName come only from the arguments, so they are passed back
        // unchanged.
        listener.onDepartmentFilterApplied(departmentPk, departmentName, organizationPk, orgName);
    }

    private void setSelectedDepartment(int pk, String name) {
        departmentPk = pk;
        departmentName = name;
    }

    @Override
    public
    void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        AppController.getInstance().showErrorDialog((Activity)context, context.getString(R.string.error), t.getLocalizedMessage(), true);
    }

    @Override
    public
    void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {
            case DEPARTMENT_LIST:
                // The body is turned into JSON text with toString and parsed by parseDepartments.
                String responseBody = response.body().toString();
                parseDepartments(responseBody, false);
                break;
            case ORG_DEPARTMENTS:
                String orgResponse = response.body().toString();
                parseDepartments(orgResponse, true);
                break;
        }
    }

    /**
     * isOrganization chooses which array key to read; both arrays hold objects with "pk" and
     * "name".
     */
    private void parseDepartments(String responseBody, boolean isOrganization) {
        JSONObject json;
        try {
            departments = new ArrayList<>();
            String departmentName;
            // Because "All" sits at index 0, server item i lands at list index i + 1.
            departments.add(0, new Department(-1, "All"));
            json = new JSONObject(responseBody);
            JSONArray array;
            if(isOrganization){
                array = json.getJSONArray("departments");
            }else{
                array = json.getJSONArray("results");
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject jObject = array.getJSONObject(i);
                int pk = jObject.getInt("pk");
                   departmentName = jObject.getString("name");
                if (departmentPk == pk) {
                    // Example: departmentPk 7 found at array index 2 gives selectedIndex 3, the
                    // row after "All" and two earlier items.
                    selectedIndex = i + 1;
                    departmentPk = pk;
                    this.departmentName = departmentName;
                }

                departments.add(new Department(pk, departmentName));

            }
        } catch (JSONException e) {
            // A malformed body or a missing "pk" or "name" stops the loop; rows added before it
            // stay in the list.
            e.printStackTrace();
        }

        if (departments.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            departmentAdapter.departments = departments;
            recyclerView.setAdapter(departmentAdapter);
            // The adapter highlights the row, and the fields are then read back from it. With no
            // match this yields pk -1 and name "All", so apply without any tap reports the
            // preselected row.
            departmentAdapter.setSelectedPosition(selectedIndex);
            departmentPk = departments.get(selectedIndex).pk;
            departmentName = departments.get(selectedIndex).name;
            orgNameView.setText(orgName);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            departmentPk = -1;
        }
    }


    /**
     * A pk/name pair filled from each JSON object's "pk" and "name"; the first row uses -1 and
     * "All". As a non-static inner class, each instance keeps a reference to the fragment.
     */
    public final class Department {
        public int pk;
        public String name;

        Department(int pk, String name) {
            this.pk = pk;
            this.name = name;
        }
    }
}
