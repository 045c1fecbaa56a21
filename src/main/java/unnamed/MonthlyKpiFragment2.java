/*
 * Shows a vertical list of KPI chart series loaded from a URL given at creation. newInstance puts
 * the URL in the arguments, onCreate reads it back and onAttach keeps the context. onCreateView
 * builds the list and, if the network is up, starts the request; otherwise it shows a
 * no-connection dialog. The answer comes back through onSuccess, which gives a non-null body to a
 * KpiAdapter, or through onFailure, which shows a generic error dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rewardz.knrewards.R;

import java.util.HashMap;
import java.util.List;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;

import utils.AppController;

public final class MonthlyKpiFragment2 extends Fragment implements RestCallback<List<ChartSeries>>
{
    /**
     * Assigned in onCreateView before the request is sent, so it is set by the time onSuccess
     * fills it.
     */
    private RecyclerView kpiRecyclerView;

    private String graphUrl;

    /**
     * Kept from onAttach and cast to Activity for the dialogs, so the host must be an Activity.
     */
    private Context context;

    /**
     * The URL is stored in the arguments bundle, so it is still there when the system recreates
     * the fragment. Without arguments, graphUrl stays null and is sent as null.
     */
    public static MonthlyKpiFragment2 newInstance(String graphUrl)
    {
        MonthlyKpiFragment2 fragment = new MonthlyKpiFragment2();
        Bundle args = new Bundle();
        args.putString(HodViewFragment.URL_OF_TABS, graphUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            graphUrl = getArguments().getString(HodViewFragment.URL_OF_TABS);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_monthly_individual_kpi, container, false);

        kpiRecyclerView = rootView.findViewById(R.id.rv_kpi);
        kpiRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // A pool size of zero for view type 0 means rows that scroll away are thrown out rather
        // than reused, so every row gets a newly created holder.
        kpiRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        if (AppController.isNetworkAvailable())
        {
            // The shared request parameters from AppController go with the graph URL, and the
            // HOD_GRAPH tag comes back as requestType in both callbacks.
            HashMap<String, String> kpiParams = AppController.getInstance().getRequestParams();

            RestService restService = RestService.getInstance(context);

            restService.getHODBarGraphData(kpiParams, graphUrl, new MyCallback<>(context, this, true,
                    context.getString(R.string.loading_data), RequestType.HOD_GRAPH));
        }
        else
        {
            AppController.showDialog((Activity) context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
        }

        return rootView;
    }

    @Override
    public void onFailure(Call<List<ChartSeries>> call, Throwable t, RequestType requestType)
    {
        // Any failure gives the same generic message; the Throwable is not shown.
        AppController.showDialog((Activity) context, true, context.getString(R.string.error), context.getString(R.string.something_went_wrong));
    }

    @Override
    public void onSuccess(Response<List<ChartSeries>> response, RequestType requestType)
    {
        List<ChartSeries> data = response.body();

        // A null body sets no adapter and shows no error, so the list stays empty.
        if (data != null)
        {
            KpiAdapter kpiAdapter = new KpiAdapter(data);
            kpiRecyclerView.setAdapter(kpiAdapter);
        }
    }
}
