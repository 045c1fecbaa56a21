/*
 * Loads the user's point summary once, when the view is created, and shows it as three totals plus
 * a list of categories. onCreateView finds the views and sends the POINTS_SUMMARY request.
 * onSuccess fills in the totals, builds the category rows and sets the click handler that hands a
 * category's details to the host activity. The host context must implement
 * NavigationDrawerCallbacks, and MainActivity's instance must be available for the menu button to
 * open the drawer.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

import java.util.ArrayList;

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
 * Point summary: points earned, redeemed and remaining, and the points earned per activity
 * category. Tapping a category opens its points history through the host's onShareRequested
 * (name, colour, image and slug of the category); Back from there returns here.
 */
public final class PointsFragment extends Fragment implements RestCallback {

    private Context context;
    private TextView totalPointsText, redeemedPointsText, remainingPointsText;
    private ListView categoryList;
    private TextView errorText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points_summary, container, false);
        // A blank theme colour keeps the layout's title bar colour.
        String themeColor = new AppSettings(context).getThemeColor();
        // A non-blank value goes to Color.parseColor, which throws on text that is not a colour.
        if (!themeColor.trim().equals("")) {
            ((RelativeLayout) view.findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(themeColor));
        }
        ((LinearLayout) view.findViewById(R.id.menupanel)).setOnClickListener(v -> MainActivity.getInstance().openDrawer());
        totalPointsText = (TextView) view.findViewById(R.id.tv_total_points);
        redeemedPointsText = (TextView) view.findViewById(R.id.tv_redeemed_points);
        remainingPointsText = (TextView) view.findViewById(R.id.tv_remaining_points);
        categoryList = (ListView) view.findViewById(R.id.lv_point_categories);
        errorText = (TextView) view.findViewById(R.id.tv_error);

        // Without a network the totals keep the layout's placeholder text and only an alert is
        // shown.
        if (AppController.isNetworkAvailable()) {
            RestService.getInstance(context).getTotalPointsSummary(AppController.getInstance().getHeaders(),
                    new MyCallback<>(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.POINTS_SUMMARY));
        } else {
            AppController.showAlert(context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
        }
        return view;
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        // Only the summary request fills this screen; any other type is ignored.
        if (requestType != Constants.RequestType.POINTS_SUMMARY) {
            return;
        }
        try {
            JSONObject summary = new JSONObject(response.body().toString());
            // optString returns "0" when a key is missing, so a partial response still shows
            // numbers.
            totalPointsText.setText(summary.optString("total_points", "0"));
            redeemedPointsText.setText(summary.optString("redeemed_points", "0"));
            remainingPointsText.setText(summary.optString("remaining_points", "0"));
            JSONArray categories = summary.optJSONArray("categories");
            final ArrayList<JSONObject> rows = new ArrayList<>();
            // A missing "categories" array makes categories null, so the loop does not run and
            // rows stays empty. A non-object element throws and goes to the catch.
            for (int i = 0; categories != null && i < categories.length(); i++) {
                rows.add(categories.getJSONObject(i));
            }
            // The error text appears only when there are no rows. The adapter is still set, so the
            // list is left empty.
            errorText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            categoryList.setAdapter(new CategoryAdapter(rows));
            // rows is final and shared with the adapter, so the tapped position always maps to the
            // object shown in that row. The host gets name, color, image_url and slug, and each is
            // an empty string if missing.
            categoryList.setOnItemClickListener((AdapterView<?> parent, View row, int position, long id) -> {
                JSONObject category = rows.get(position);
                ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onShareRequested(
                        category.optString("name"), category.optString("color"),
                        category.optString("image_url"), category.optString("slug"));
            });
        } catch (JSONException e) {
            // The totals set before the failure stay on screen, and the list gets no adapter.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // The error message is shown as given, for every request type.
        AppController.showAlert(context, true, context.getString(R.string.error), t.getLocalizedMessage());
    }

    /**
     * One row per category: its image, name and the points earned in it, on the category's colour
     * when one is given.
     */
    private final class CategoryAdapter extends ArrayAdapter<JSONObject> {

        /**
         * The adapter works on the same rows list that the click handler indexes.
         */
        CategoryAdapter(ArrayList<JSONObject> rows) {
            super(context, R.layout.item_point_category, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row view handed back by the ListView when there is one, and inflates a
            // new row only when it is null.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_point_category, parent, false);
            JSONObject category = getItem(position);
            ((TextView) row.findViewById(R.id.tv_category_name)).setText(category.optString("name"));
            ((TextView) row.findViewById(R.id.tv_category_points)).setText(
                    String.format("%s %s", category.optString("points", "0"), context.getString(R.string.pts)));
            String color = category.optString("color");
            View colorBar = row.findViewById(R.id.view_category_color);
            // A missing or blank colour leaves the bar with its layout colour.
            if (!color.trim().equals("")) {
                colorBar.setBackgroundColor(Color.parseColor(color));
            }
            ImageView image = (ImageView) row.findViewById(R.id.iv_category_image);
            // image_url is a path relative to the base URL, so it is appended to it.
            Glide.with(context).load(AppController.getInstance().getBaseUrl() + category.optString("image_url")).into(image);
            return row;
        }
    }
}
