/*
 * Shows how departments rank on the leaderboard, filtered or not. onCreateView binds the views and
 * starts one request. The endpoint depends on filterId, just as it does for the individual
 * leaderboard. onSuccess handles either response the same way: it reads the user's department rank
 * into a label and the ranked_departments array into DepartmentRank rows for the list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

public final class TeamLeaderboardFragment extends Fragment implements RestCallback {

    private Context context;
    /**
     * A value of zero or below, including the -1 default, selects the unfiltered endpoint.
     */
    private int filterId = -1;

    LinearLayout linearLayout;
    ListView listView;
    private TextView rankText, errorText;
    ArrayList<DepartmentRank> departments;
    DepartmentRank department;
    DepartmentRankAdapter adapter;
    public AppSettings themeHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static TeamLeaderboardFragment newInstance(int filterId) {
        TeamLeaderboardFragment fragment = new TeamLeaderboardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("filter_leaderboard", filterId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filterId = getArguments().getInt("filter_leaderboard");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.leaderboard_business_activity, container, false);

        themeHelper = new AppSettings(getActivity());

        String colorCode = themeHelper.getThemeColor();

        // Only an empty string is skipped here, so any other value goes to parseColor.
        if (!colorCode.isEmpty()) {
            v.findViewById(R.id.rel_team)
                    .setBackgroundColor(Color.parseColor(colorCode));
        }

        linearLayout = v.findViewById(R.id.lin);
        listView = v.findViewById(R.id.leaderboard_listview);
        rankText = v.findViewById(R.id.tv_team_rank);
        errorText = v.findViewById(R.id.tv_error);

        listView.setDivider(null);

        // The request fires only after the views are bound, because onSuccess writes to rankText,
        // listView and errorText.
        if (AppController.isNetworkAvailable()) {
            HashMap<String, String> headers = AppController.getInstance().getHeaders();
            if (filterId <= 0) {
                RestService.getInstance(this.context)
                        .getLeaderboard(headers,
                                new MyCallback<>(
                                        context,
                                        this,
                                        true,
                                        context.getString(R.string.loading_data),
                                        Constants.RequestType.LEADERBOARD));
            } else {
                RestService.getInstance(this.context)
                        .getFilteredLeaderboard(headers, filterId,
                                new MyCallback<>(
                                        context,
                                        this,
                                        true,
                                        context.getString(R.string.loading_data),
                                        Constants.RequestType.LEADERBOARD_FILTER));
            }
        } else {
            AppController.getInstance().showAlertDialog(
                    getActivity(),
                    true,
                    getString(R.string.error),
                    getString(R.string.no_internet_connection)
            );
        }

        return v;
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        AppController.getInstance().showAlertDialog(
                (Activity) context,
                true,
                context.getString(R.string.error),
                t.getLocalizedMessage()
        );
    }

    /**
     * The request type is ignored. Filtered and unfiltered responses are read as the same shape.
     */
    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        // A null body becomes the text "null", which fails to parse below and is only logged.
        String result = String.valueOf(response.body());
        try {
            departments = new ArrayList<>();
            JSONObject object = new JSONObject(result);
            // Builds a label such as "<your_team_rank_is text> 3" from the department_rank value.
            String rank = String.format("%s %s",
                    context.getString(R.string.your_team_rank_is),
                    object.getString("department_rank"));
            rankText.setText(rank);
            JSONArray objArray = object.getJSONArray("ranked_departments");
            // Every field is read with a throwing getter, so one department with a missing key
            // stops the parse. The list then stays as it was.
            for (int i = 0; i < objArray.length(); i++) {
                JSONObject object1 = objArray.getJSONObject(i);
                String points = object1.getString("total_points");
                String departmentId = object1.getString("pk");
                String average = object1.getString("average_points");
                String membersCount = object1.getString("members_count");
                String departmentName = object1.getString("name");
                int departmentRank = object1.getInt("rank");

                department = new DepartmentRank(points, departmentId, average, membersCount,
                        departmentName, departmentRank);
                departments.add(department);
            }

            // getActivity is null once the fragment is detached. In that case the parsed list is
            // not shown, and the adapter is never built with a null context.
            if (getActivity() != null) {
                if (departments.size() > 0) {
                    errorText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter = new DepartmentRankAdapter(getActivity(), departments);
                    listView.setAdapter(adapter);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
