/*
 * Shows a list of rewards fetched from the server and lets the user narrow it by name on the
 * device. onCreate builds the request URL from intent extras (search query, category or neither)
 * and calls loadRewards, which sends it through RestService with this activity as the callback.
 * onSuccess dispatches on RequestType, and parseRewards rebuilds the shared rewards list and a
 * fresh adapter. The Go button and the filter screen's result call loadRewards again with new
 * URLs. For the "point" type, a points summary request also runs and fills the header text.
 */
package activity.rewardz;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.BuildConfig;
import com.rewardz.knrewards.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants;
import unnamed.Constants.RequestType;
import unnamed.AppSettings;
import unnamed.RewardsAdapter;
import unnamed.Reward;

import utils.AppController;
import utils.BaseActivity;

public class EligibleRewardzActivity extends BaseActivity implements RestCallback {

    public RecyclerView recyclerView;
    /**
     * Holds the last parsed server result; the search box filters this list into a separate list
     * and leaves it unchanged.
     */
    public ArrayList<Reward> rewards = new ArrayList<>();
    public RewardsAdapter adapter;
    public TextView pointsToBeEarned;
    public AppSettings settings;
    /**
     * points is overwritten for each parsed reward, so after a parse it holds the last reward's
     * value.
     */
    public String points, rewardType, category;
    public String requestUrl;
    public String categoryType = "";
    public ImageView goButton;
    public TextView toolbarTitle;
    public EditText searchQuery;
    /**
     * Updated on every text change; the Go tap only sends a request when the box text equals this,
     * so it stays null and blocks requests until the text first changes.
     */
    public String lastQuery;
    public LinearLayout filterLayout;
    public boolean isSearched;
    /**
     * Index of the sub-category last chosen on the filter screen, sent back to it so it opens at
     * the same choice.
     */
    private int filterPosition = 0;//position of filter

    private String headerColor; // header color from settings

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewardz);
        recyclerView = (RecyclerView) findViewById(R.id.rewardz_recyclerview);

        settings = new AppSettings(getApplicationContext());
        rewardType = getIntent().getStringExtra("type");
        headerColor = settings.getHeaderColor(); // header color from settings
        // An empty or blank color leaves the layout's default backgrounds; a non-blank value must
        // be in a form Color.parseColor accepts or it throws.
        if (!headerColor.trim().equals("")) {
            RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.titlebar);
            titlebar.setBackgroundColor(Color.parseColor(headerColor));
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
            headerLayout.setBackgroundColor(Color.parseColor(headerColor));
            headerLayout.setAlpha(0.5f);
            LinearLayout pointEarnedLay = (LinearLayout) findViewById(R.id.point_earned_lay);
            // For this one application ID the points row is hidden instead of tinted.
            if (BuildConfig.APPLICATION_ID.equals("com.example.partner.loyalty")) {
                pointEarnedLay.setVisibility(View.GONE);
            } else {
                pointEarnedLay.setBackgroundColor(Color.parseColor(headerColor));
            }
        }
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        filterLayout = (LinearLayout) findViewById(R.id.filter);
        searchQuery = (EditText) findViewById(R.id.search_query);
        // Runs before the watcher is attached, so it does not set lastQuery.
        searchQuery.setText("");
        searchQuery.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // filter the loaded rewards locally by name
                String text = s.toString().toLowerCase();
                lastQuery = s.toString(); // the text in the box, which the Go tap sends
                ArrayList<Reward> searchedRewards = new ArrayList<>();
                for (int i = 0; i < rewards.size(); i++) {
                    if (rewards.get(i).name.toLowerCase().contains(text)) {
                        searchedRewards.add(rewards.get(i));
                    }
                }
                // A new adapter is built on each keystroke over the matching subset, e.g. "bo"
                // keeps "Book" and "Robot" but drops "Pen".
                adapter = new RewardsAdapter(EligibleRewardzActivity.this, searchedRewards, headerColor, 0, 0, false, rewardType);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                searchQuery.setCursorVisible(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchQuery.setCursorVisible(false);
            }
        });
        goButton = (ImageView) findViewById(R.id.go);
        goButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Only ENTER on key-down sends the query; returning false leaves the event
                // unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        String searchQueryText = searchQuery.getText().toString();
                        requestUrl = AppController.getInstance().getBaseUrl() + Constants.REWARDS_ENDPOINT + "?q=" + searchQueryText;
                        loadRewards(requestUrl);
                    }
                }
                return false;
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local list is emptied before the check, so typed filtering finds nothing
                // until a new response replaces it.
                rewards.clear();
                if (searchQuery.getText().toString().equals(lastQuery)) {
                    String searchQueryText = searchQuery.getText().toString();
                    requestUrl = AppController.getInstance().getBaseUrl() + Constants.REWARDS_ENDPOINT + "?q=" + searchQueryText;
                    loadRewards(requestUrl);
                }
            }
        });
        pointsToBeEarned = (TextView) findViewById(R.id.points_to_be_earned);
        categoryType = getIntent().getStringExtra("category_type");
        category = getIntent().getStringExtra("category");
        isSearched = getIntent().getBooleanExtra("issearched", false);

        // A search from another screen fills the box (which also sets lastQuery through the
        // watcher), shows the search title and hides the category filter.
        if (isSearched) {
            String query = getIntent().getStringExtra("query");
            searchQuery.setText(query);
            toolbarTitle.setText(getString(R.string.search_result));
            requestUrl = AppController.getInstance().getBaseUrl() + Constants.REWARDS_ENDPOINT + "?q=" + query;
            filterLayout.setVisibility(View.GONE);
        } else if (categoryType.equals("")) {
            requestUrl = AppController.getInstance().getBaseUrl() + Constants.REWARDS_ENDPOINT;
            filterLayout.setVisibility(View.GONE);
        } else if (categoryType.equals("all")) {
            requestUrl = AppController.getInstance().getBaseUrl() + Constants.REWARDS_ENDPOINT;
            filterLayout.setVisibility(View.GONE);
        } else {
            toolbarTitle.setText(category.toUpperCase());
            requestUrl = AppController.getInstance().getBaseUrl() + Constants.REWARDS_ENDPOINT + "?category=" + categoryType;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Only "point" and "discount" load anything; any other type leaves the list empty.
        if (rewardType.equals("point")) {
            // The points summary goes out first; loadRewards still runs without a network and
            // repeats its own check and alert.
            if (AppController.isNetworkAvailable()) {
                RestService.getInstance(EligibleRewardzActivity.this)
                        .getTotalPointsSummary(AppController.getInstance().getAccessToken(),
                                new MyCallback<>(EligibleRewardzActivity.this, EligibleRewardzActivity.this, true,
                                        EligibleRewardzActivity.this.getString(R.string.loading_data), RequestType.POINTS_SUMMARY));

            } else {
                AppController.getInstance().showAlert(EligibleRewardzActivity.this, true,
                        EligibleRewardzActivity.this.getString(R.string.error),
                        EligibleRewardzActivity.this.getString(R.string.no_internet_connection));
            }
            loadRewards(requestUrl);
        } else if (rewardType.equals("discount")) {
            loadRewards(requestUrl);
        }


        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RewardzFilterActivity.class);
                // Forwards the selected-item JSON this screen was started with, unchanged, so the
                // filter screen can list its sub-categories.
                intent.putExtra("jsonobject_for_selected_item", getIntent().getStringExtra("jsonobject_for_selected_item"));
                intent.putExtra("filter_position", filterPosition);
                // Request code 200 is the value onActivityResult checks.
                startActivityForResult(intent, 200);

            }
        });
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 200) {
            String subCategory = data.getStringExtra("sub_category");
            filterPosition = data.getIntExtra("filter_position", 0);
            // "All" keeps only the category parameter; any other sub-category adds sub_category,
            // e.g. category=food&sub_category=pizza.
            if (subCategory.equals("All")) {
                requestUrl = AppController.getInstance().getBaseUrl() + Constants.REWARDS_ENDPOINT + "?category=" + categoryType;
            } else {
                requestUrl = AppController.getInstance().getBaseUrl() + Constants.REWARDS_ENDPOINT + "?category=" + categoryType + "&sub_category=" + subCategory;
            }
            loadRewards(requestUrl);
        }

    }

    private void loadRewards(String url) {

        // Without a network no request is made and only an alert is shown.
        if (AppController.isNetworkAvailable()) {
            // The callback is tagged with RequestType.REWARDS so onSuccess routes the response to
            // parseRewards.
            RestService.getInstance(EligibleRewardzActivity.this)
                    .getRewards(AppController.getInstance().getAuthorizationHeader(), url,
                            new MyCallback<>(EligibleRewardzActivity.this, EligibleRewardzActivity.this, true,
                                    EligibleRewardzActivity.this.getString(R.string.loading_data), RequestType.REWARDS));

        } else {
            AppController.getInstance().showAlert(EligibleRewardzActivity.this, true,
                    EligibleRewardzActivity.this.getString(R.string.error),
                    EligibleRewardzActivity.this.getString(R.string.no_internet_connection));
        }

    }

    private void parseRewards(String response) {
        try {
            // The list is replaced, not cleared, so a JSONException partway leaves rewards holding
            // only the items parsed so far while the adapter still shows the earlier list.
            rewards = new ArrayList<>();
            JSONObject finalObj = new JSONObject(response);

            JSONArray jsonArray = finalObj.getJSONArray("results");
            int rewardsCount = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rewardObj = jsonArray.getJSONObject(i);
                String pk, image, name, description;
                boolean redeemable, is_featured;
                pk = rewardObj.getString("pk");
                points = rewardObj.getString("points");
                redeemable = rewardObj.getBoolean("redeemable");
                // is_featured is optional and defaults to false; every other key is required and a
                // missing one ends parsing.
                if (rewardObj.has("is_featured")) {
                    is_featured = rewardObj.getBoolean("is_featured");
                } else {
                    is_featured = false;
                }
                image = rewardObj.getString("thumbnail_img_url");
                name = rewardObj.getString("name");
                description = rewardObj.getString("description");
                Reward reward = new Reward(pk, image, name, description,
                        points, redeemable, is_featured);
                rewards.add(reward);

            }
            // For discounts the header shows the reward count, e.g. three results give the
            // you_have text, "3" and the rewards_to_redeem text joined by spaces.
            if (rewardType.equals("discount")) {
                pointsToBeEarned
                        .setText(String.format("%s %s %s", getString(R.string.you_have), String.valueOf(rewardsCount), getString(R.string.rewards_to_redeem)));
            }

            adapter = new RewardsAdapter(EligibleRewardzActivity.this, rewards, headerColor, 0, 0, false, rewardType); // header color from settings
            // Clearing the recycled view pool keeps view holders built for the previous adapter
            // from being reused.
            recyclerView.getRecycledViewPool().clear();
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {
        // The throwable's localized message is shown as the alert body.
        String errorMessage = t.getLocalizedMessage();
        AppController.getInstance().showAlert(EligibleRewardzActivity.this, true,
                EligibleRewardzActivity.this.getString(R.string.error),
                errorMessage);

    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        switch (requestType) {
            case POINTS_SUMMARY:
                // The response body's string form is parsed as JSON; any failure, including a
                // missing remaining_points, is only logged.
                String totalPointsJson = response.body().toString();
                try {
                    JSONObject finalObj = new JSONObject(totalPointsJson);
                    String remainingPoints = finalObj
                            .getString("remaining_points");
                    pointsToBeEarned
                            .setText(String.format("%s %s %s", getString(R.string.you_have_earned), remainingPoints, getString(R.string.points_to_redeem)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Rewards responses are parsed by parseRewards, which rebuilds the list and the
            // adapter.
            case REWARDS:
                String rewardsJson = response.body().toString();
                parseRewards(rewardsJson);
                break;
            default:
                break;
        }
    }
}
