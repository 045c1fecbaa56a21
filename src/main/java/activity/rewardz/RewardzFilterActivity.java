/*
 * Shows a one-choice list of sub-categories read from a JSON string passed in the launching
 * intent, headed by an extra "All" row, and returns the chosen slug and its row index to the
 * caller. The rows come from two parallel lists built in onCreate, and the same index is used in
 * both lists and in the adapter. Tapping a row, the back button in the layout or the system back
 * key all end in finishWithResult, which sets RESULT_OK before finishing.
 */
package activity.rewardz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.FilterAdapter;

import utils.BaseActivity;

public class RewardzFilterActivity extends BaseActivity {

    ListView filterList;
    /**
     * Parallel to slugs: entry i of each list describes list row i, and index 0 is "All" in both.
     */
    ArrayList<String> labels = new ArrayList<>();
    String selectedItemJson;
    ArrayList<String> slugs = new ArrayList<>();
    FilterAdapter adapter;
    LinearLayout backButton;
    /**
     * The slug of the incoming position once the rows are read, so backing out returns the filter
     * that came in.
     */
    String selectedSlug = "All";
    TextView doneButton;
    int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity);

        AppSettings appsettings=new AppSettings(RewardzFilterActivity.this);
        String mycolor=appsettings.getThemeColor();
        // An empty theme color leaves the layout's own colors; any other value goes to
        // Color.parseColor, which throws on a string it cannot parse.
        if(!mycolor.trim().equals("")) {
            RelativeLayout titlebar = findViewById(R.id.titlebar);
            titlebar.setBackgroundColor(Color.parseColor(mycolor));
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setBackgroundColor(Color.parseColor(mycolor));
            tv_title.setAlpha(0.8f);
        }



        Intent intent = getIntent();
        // With no extra, position 0 is used, which is the "All" row.
        selectedPosition = intent.getIntExtra("filter_position", 0);

        filterList = (ListView) findViewById(R.id.filter_list);
        doneButton = (TextView) findViewById(R.id.done);
        backButton = (LinearLayout) findViewById(R.id.back);

        selectedItemJson = getIntent().getStringExtra("jsonobject_for_selected_item");

        try {
            ///setting 1 extra for All option
            slugs.add("All");
            labels.add("All");
            // A JSONException from any step here skips the rest of this block, so the adapter is
            // never set and the list stays empty.
            JSONObject jsonObjectRoot = new JSONObject(selectedItemJson);
            JSONArray jsonArray = jsonObjectRoot.getJSONArray("sub_categories");
            // For two sub-categories, labels become [All, name1, name2] and slugs [All, slug1,
            // slug2], so valid positions are 0 to 2.
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                labels.add(jsonObject.getString("name"));
                slugs.add(jsonObject.getString("slug"));
            }
            selectedSlug = slugs.get(selectedPosition);
            adapter = new FilterAdapter(getApplicationContext(), labels);
            filterList.setAdapter(adapter);
            // The adapter's selectedPosition is set after setAdapter, and notifyDataSetChanged
            // then redraws the rows so the incoming row shows as selected.
            adapter.selectedPosition = selectedPosition;
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes slugs directly because both lists share the leading
                // "All" entry.
                selectedSlug = slugs.get(position);
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                selectedPosition = position;
                finishWithResult(selectedSlug, position);         ///to dismiss it on selection change
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(selectedSlug, selectedPosition);             ///to return it back on the back button
            }
        });

    }

    /**
     * The caller reads the "sub_category" and "filter_position" extras from this intent.
     */
    private void finishWithResult(String subCategory, int filterPosition) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("sub_category", subCategory);
        returnIntent.putExtra("filter_position", filterPosition);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, so the caller receives the current filter
        // even when the user backs out.
        finishWithResult(selectedSlug, selectedPosition);
        super.onBackPressed();
    }
}
