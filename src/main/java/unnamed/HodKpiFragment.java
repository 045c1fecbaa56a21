/*
 * Fetches a list of chart series from a graph URL and shows each series as a row in a vertical
 * list. newInstance stores the URL in the argument bundle and onCreate reads it back. onAttach
 * keeps the host context, and onCreateView builds the list and sends the request with this
 * fragment as the RestCallback. onSuccess binds the returned list through a KpiAdapter, while
 * onFailure and the offline branch show an error dialog on the host activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rewardz.knrewards.R;

import java.util.List;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

public final class HodKpiFragment extends Fragment implements RestCallback<List<ChartSeries>> {
    private Context context;
    private RecyclerView kpiList;
    private String graphUrl;

    public HodKpiFragment() {
    }

    /**
     * The URL goes into the argument bundle under URL_OF_TABS, which onCreate reads back.
     */
    public static HodKpiFragment newInstance(String graphUrl) {
        HodKpiFragment fragment = new HodKpiFragment();
        Bundle args = new Bundle();
        args.putString(HodViewFragment.URL_OF_TABS, graphUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflating, string lookups and dialogs; the dialog calls cast it to Activity, so
        // the host must be an Activity.
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments are set, graphUrl stays null and the request is sent with null.
        if (getArguments() != null) {
            graphUrl = getArguments().getString(HodViewFragment.URL_OF_TABS);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_monthly_individual_kpi, viewGroup, false);

        kpiList = view.findViewById(R.id.rv_kpi);
        kpiList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // With a maximum of zero, views of view type 0 are never kept in the pool, so each row is
        // inflated anew rather than reused with another series' state.
        kpiList.getRecycledViewPool().setMaxRecycledViews(0, 0);

        // When offline, no request is sent and the list stays empty, with only the no-connection
        // dialog shown.
        if (AppController.isNetworkAvailable()) {
            RestService.getInstance(context).getHODBarGraphData(AppController.getInstance().getHeaders(), graphUrl,
                    new MyCallback(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.HOD_GRAPH));
        } else {
            AppController.getInstance().showDialog((Activity) context, true, context.getString(R.string.error),
                    context.getString(R.string.no_internet_connection));
        }

        return view;
    }

    @Override
    public final void onFailure(Call call, Throwable t, Constants.RequestType type) {
        AppController.getInstance().showDialog((Activity) context, true, context.getString(R.string.error),
                context.getString(R.string.something_went_wrong));
    }

    @Override
    public final void onSuccess(Response<List<ChartSeries>> response, Constants.RequestType type) {
        List<ChartSeries> chartSeriesList = response.body();
        if (chartSeriesList != null) {
            KpiAdapter adapter = new KpiAdapter(chartSeriesList);
            // A null body leaves the list without an adapter, so nothing is shown and no error
            // appears.
            kpiList.setAdapter(adapter);
        }
    }
}
