/*
 * Requests chart series from a graph URL and lists one row per series in a vertical RecyclerView.
 * The URL travels through the argument bundle: newInstance writes it and onCreate reads it. The
 * context saved in onAttach is then used by onCreateView to build the list and send the request,
 * with this fragment as the RestCallback. A successful body is bound through a KpiAdapter, and a
 * failure or a missing connection shows an error dialog on the host activity.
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

public final class MonthlyKpiFragment extends Fragment implements RestCallback<List<ChartSeries>> {
    private String graphUrl;
    private Context context;
    private RecyclerView kpiList;

    public MonthlyKpiFragment() {
    }

    /**
     * The URL is put in the argument bundle under URL_OF_TABS, the key read back in onCreate.
     */
    public static MonthlyKpiFragment newInstance(String graphUrl) {
        MonthlyKpiFragment fragment = new MonthlyKpiFragment();
        Bundle args = new Bundle();
        args.putString(HodViewFragment.URL_OF_TABS, graphUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments graphUrl stays null and is passed to the request as is.
        if (getArguments() != null) {
            graphUrl = getArguments().getString(HodViewFragment.URL_OF_TABS);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Saved for onCreateView and the callbacks; the error dialogs cast it to Activity, so the
        // fragment must be attached to an Activity.
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_monthly_individual_kpi, viewGroup, false);

        kpiList = view.findViewById(R.id.rv_kpi);
        kpiList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Limiting view type 0 to zero pooled views means rows that scroll off are discarded and
        // new ones inflated, never reused.
        kpiList.getRecycledViewPool().setMaxRecycledViews(0, 0);

        // When offline, the request is skipped; the list gets no adapter and only the
        // no-connection dialog appears.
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
        // Any failure shows a fixed generic message; neither the throwable nor the request type
        // appears in it.
        AppController.getInstance().showDialog((Activity) context, true, context.getString(R.string.error),
                context.getString(R.string.something_went_wrong));
    }

    @Override
    public final void onSuccess(Response<List<ChartSeries>> response, Constants.RequestType type) {
        List<ChartSeries> chartSeriesList = response.body();
        if (chartSeriesList != null) {
            KpiAdapter adapter = new KpiAdapter(chartSeriesList);
            // A null body leaves kpiList without an adapter and shows no dialog.
            kpiList.setAdapter(adapter);
        }
    }
}
