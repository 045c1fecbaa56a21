/*
 * Shows one department's performance as week, month and quarter tabs. onCreate reads the pk
 * argument and, after the fragment is recreated, any saved response. onCreateView colors the
 * header, then builds the tabs at once from restored data or sends the pk as "kpi" and waits for
 * onSuccess to store the details and build them. onSaveInstanceState writes those details back as
 * JSON, and the back button pops the fragment manager's back stack.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

/**
 * Implements RestCallback so that MyCallback can report the details request to onSuccess or
 * onFailure, tagged with its request type.
 */
public final class DepartmentDetailsFragment
        extends Fragment
        implements View.OnClickListener, RestCallback {
    private Context context;
    private AppSettings themeHelper;
    /**
     * Stays 0 until onCreate finds arguments; this value is sent to the server under "kpi".
     */
    private int departmentPk = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Null until the request succeeds or onCreate restores it; onCreateView treats null as
     * "request the details".
     */
    PerformanceData departmentDetails;

    /**
     * The framework recreates fragments through this constructor, so the pk has to travel in the
     * arguments Bundle rather than in a constructor parameter.
     */
    public
    DepartmentDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The pk is stored under "pk" and read back in onCreate. A fragment created without it keeps
     * departmentPk at 0.
     */
    public static
    DepartmentDetailsFragment newInstance(int departmentPk) {
        DepartmentDetailsFragment fragment = new DepartmentDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("pk", departmentPk);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * themeHelper is created here because onCreateView reads the theme color from it.
     */
    @Override
    public
    void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.themeHelper = new AppSettings(this.context);
    }

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            departmentPk = bundle.getInt("pk");
        }

        // Reads the string written by onSaveInstanceState under "api_response", so an earlier response is reused
        // and not requested again.
        String departmentResponse = savedInstanceState != null ? savedInstanceState.getString("api_response") : null;
        if (departmentResponse != null) {
            // Parsing the previous response into an object
            departmentDetails = new Gson().fromJson(departmentResponse, PerformanceData.class);
        }
    }

    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_departmental_performance, container, false);

        // A blank color string leaves the layout's own colors. Any other value goes through
        // Color.parseColor, which throws IllegalArgumentException for a string it can't parse.
        String headerColor = themeHelper.getThemeColor();

        tabLayout = view.findViewById(R.id.tab_layout);
        if (!headerColor.trim().equals("")) {
            tabLayout.setBackgroundColor(Color.parseColor(headerColor));
            RelativeLayout titleBar = view.findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(Color.parseColor(headerColor));
        }

        viewPager = view.findViewById(R.id.view_pager);

        LinearLayout buttonBack = view.findViewById(R.id.back);
        buttonBack.setOnClickListener(this);
        // A restored departmentDetails skips the request, and its tabs are built at once.
        if(departmentDetails == null) {
            if (AppController.isNetworkAvailable()) {
                HashMap<String, Integer> params = new HashMap<>();
                params.put("kpi", departmentPk);
                // The callback is built with DEPARTMENT_DETAILS, which is the only case onSuccess
                // acts on.
                RestService.getInstance(context).getDepartmentDetails(AppController.getInstance().getHeaders(), params, new MyCallback<>(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.DEPARTMENT_DETAILS));
            } else {
                // The context saved in onAttach is cast to Activity here, so the host has to be an
                // Activity.
                AppController.getInstance().showAlertDialog((Activity)context, true, context.getString(R.string.error), context.getString(R.string.no_internet));
            }

        } else setupViewPager(viewPager);

        return view;
    }

    /**
     * Adds three pages and three titles in the same order, so the adapter pairs page i with title
     * i: week, month, quarter.
     */
    private
    void setupViewPager(ViewPager viewPager) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(new WeekPerformanceFragment());
        fragments.add(new MonthPerformanceFragment());
        fragments.add(new QuarterPerformanceFragment());
        titles.add(context.getString(R.string.week));
        titles.add(context.getString(R.string.month));
        titles.add(context.getString(R.string.quarter));
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        // Using the child fragment manager makes the tab pages belong to this fragment rather than
        // to the activity.
        TabPagerAdapter viewPagerAdapter = new TabPagerAdapter(this.getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Opens on the first tab, which is week.
        viewPager.setCurrentItem(0);

    }


    /**
     * Shows the throwable's localized message in an error dialog.
     */
    @Override
    public
    void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        AppController.getInstance().showAlertDialog((Activity)context, true, context.getString(R.string.error), t.getLocalizedMessage());
    }

    @Override
    public
    void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType){
            case DEPARTMENT_DETAILS:
                // The body is cast directly, so the details call has to be typed to return
                // PerformanceData.
                departmentDetails = (PerformanceData) response.body();
                // An answer that lands after the fragment has left its activity only keeps the details.
                if (getActivity() != null) setupViewPager(viewPager);
                break;
        }
    }

    @Override
    public
    void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                goBack();
                break;
        }
    }
    /**
     * Pops only when the back stack has at least one entry; with an empty stack or no fragment
     * manager the tap does nothing.
     */
    public
    void goBack() {
        if (getFragmentManager() != null) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * If the details never arrived, Gson writes the JSON literal "null". onCreate parses that back
     * to null, so the request is made again after recreation.
     */
    @Override
    public
    void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves departmentDetails in the string form that onCreate parses back with
        // PerformanceData.class.
        outState.putString("api_response", new Gson().toJson(departmentDetails));
    }
}
