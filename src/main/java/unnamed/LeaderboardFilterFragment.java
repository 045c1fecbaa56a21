/*
 * Lets the user pick a leaderboard point category. Each time the fragment resumes, onResume
 * requests the filter list. onSuccess puts an All entry first, then the server's categories, and
 * checks the row that matches the id passed in. Taps in the list go through selectionListener,
 * which updates selectedCategoryId and selectedCategoryName. The header button sends those values,
 * plus the tab position it was given, to the host activity through FilterListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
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

public final class LeaderboardFilterFragment extends Fragment implements RestCallback {

    private List<FilterCategory> categories;
    private Context context;
    private FilterListener listener;
    private ListView listView;
    private TextView emptyText;
    /**
     * Starts as the filter id passed in. Taps in the list overwrite it with whatever the adapter
     * reports, and the header click sends it to the host.
     */
    private int selectedCategoryId = -1;
    private String selectedCategoryName;
    private int tabPosition = 0;
    /**
     * Row to scroll to and check once the list loads. Row 0 is the All entry.
     */
    private int selectedIndex = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // The host activity must implement FilterListener. Attaching to any other host fails at
            // once.
            listener = (FilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement this interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedCategoryId = getArguments().getInt("filter_leaderboard");
            // Not used here except to be passed back unchanged through onCategoryFilterApplied.
            tabPosition = getArguments().getInt("leaderboard_tab_position");
        }
    }

    public static LeaderboardFilterFragment newInstance(int filterId, int tabPosition) {
        LeaderboardFilterFragment fragment = new LeaderboardFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("filter_leaderboard", filterId);
        bundle.putInt("leaderboard_tab_position", tabPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leaderboard_filter, container, false);
        TextView header = v.findViewById(R.id.tv_appy);

        String colorCode = new AppSettings(context).getThemeColor();
        if (!colorCode.trim().equals("")) {
            v.findViewById(R.id.titlebar)
                    .setBackgroundColor(Color.parseColor(colorCode));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor(colorCode));
            gradientDrawable.setCornerRadius(45);
            header.setBackground(gradientDrawable);
            header.setTextColor(Color.parseColor("#ffffff"));
        }

        emptyText = v.findViewById(R.id.tv_error);
        listView = v.findViewById(R.id.lv_filter_category);
        // Single-choice mode lets setItemChecked mark exactly one category row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current choice straight to the host. If no row has matched or been
                // tapped, the name is still null.
                listener.onCategoryFilterApplied(selectedCategoryId, selectedCategoryName, tabPosition);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen fetches the categories again and
        // rebuilds the list.
        if (AppController.isNetworkAvailable()) {
            if (AppController.isNetworkAvailable()) {
                RestService.getInstance(this.context)
                        .getLeaderboardFilters(AppController.getInstance().getHeaders(),
                                new MyCallback<>(
                                        context,
                                        this,
                                        true,
                                        getString(R.string.loading_data),
                                        Constants.RequestType.POINT_CATEGORY));
            } else {
                AppController.getInstance().showAlertDialog(
                        (Activity) context,
                        true,
                        context.getString(R.string.error),
                        context.getString(R.string.no_internet_connection)
                );
            }
        } else {
            AppController.getInstance().showAlertDialog(
                    getActivity(),
                    true,
                    getString(R.string.error),
                    getString(R.string.no_internet_connection)
            );
        }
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

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        String result = response.body().toString();
        try {
            categories = new ArrayList<>();
            JSONArray objArray = new JSONArray(result);
            // All carries id -1, the value the leaderboard fragments treat as unfiltered.
            // Inserting it first shifts every server category down by one row.
            FilterCategory categoryAll = new FilterCategory(
                    context.getString(R.string.all), -1);
            categories.add(0, categoryAll);

            for (int i = 0; i < objArray.length(); i++) {
                JSONObject object = objArray.getJSONObject(i);
                String categoryName = object.getString("name");
                int categoryId = object.getInt("pk");
                if (selectedCategoryId == categoryId) {
                    // The +1 accounts for the All row. For example, a preselected pk found at
                    // array index 2 is shown at list row 3. If no pk matches, selectedIndex stays
                    // 0 and All is checked.
                    selectedIndex = i + 1;
                    selectedCategoryId = categoryId;
                    selectedCategoryName = categoryName;
                }
                FilterCategory category = new FilterCategory(categoryName, categoryId);
                categories.add(category);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is empty only if the response text itself failed to parse as an array. A
        // failure on a later item still leaves All and the items before it.
        if (categories.size() > 0) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            CategoryFilterAdapter adapter = new CategoryFilterAdapter(
                    categories, selectionListener);
            listView.setAdapter(adapter);
            // setSelection scrolls the chosen row into view, and setItemChecked marks it as the
            // single choice.
            listView.setSelection(selectedIndex);
            listView.setItemChecked(selectedIndex, true);

        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // With nothing to pick from, the id falls back to -1, the unfiltered value.
            selectedCategoryId = -1;
        }
    }

    CategoryFilterAdapter.OnCategorySelectedListener selectionListener =
            new CategoryFilterAdapter.OnCategorySelectedListener() {
                @Override
                public void onCategorySelected(int position, String name) {
                    // The adapter's position is what onCategoryFilterApplied later reports as
                    // the filter id.
                    selectedCategoryId = position;
                    selectedCategoryName = name;
                }
            };
}
