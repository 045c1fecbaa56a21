/*
 * Shows rewards near a location passed in the intent. onCreate checks that both coordinates were
 * supplied, then requests rewards for that latitude and longitude with this activity as the
 * callback. onSuccess parses the results into Reward objects and either shows them in the list or
 * shows an error text when none were found. Parsing and display happen in one step, with no local
 * filtering.
 */
package activity.rewardz;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import unnamed.Constants.RequestType;
import unnamed.AppSettings;
import unnamed.RewardsAdapter;
import unnamed.Reward;

import utils.AppController;
import utils.BaseActivity;

public class NearByRewards extends BaseActivity implements RestCallback {
    private RecyclerView recyclerView;
    private ArrayList<Reward> rewards = new ArrayList<>();
    private TextView errorText;
    /**
     * Both keep the -9999 default when the intent lacks the extra.
     */
    private double latitude, longitude;

    private String headerColor; // header color from settings

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_rewards);
        headerColor = new AppSettings(this).getHeaderColor(); // header color from settings
        // A blank color falls back to the header drawable for the search strip; a non-blank one
        // tints the title bar and half-transparent search strip.
        if (!headerColor.trim().equals("")) {
            RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.titlebar);
            titlebar.setBackgroundColor(Color.parseColor(headerColor));
            LinearLayout searchLayout = (LinearLayout) findViewById(R.id.ll_search);
            searchLayout.setBackgroundColor(Color.parseColor(headerColor));
            searchLayout.setAlpha(0.5f);
        } else {
            LinearLayout searchLayout = (LinearLayout) findViewById(R.id.ll_search);
            searchLayout.setBackgroundResource(R.drawable.header);
        }
        LinearLayout menuPanel = (LinearLayout) findViewById(R.id.menupanel);
        menuPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_checkin_list);
        errorText = (TextView) findViewById(R.id.tv_error);
        TextView toolbarTitle = (TextView) findViewById(R.id.tv_title);
        toolbarTitle.setText(R.string.nearby_rewards);

        latitude = getIntent().getDoubleExtra("latitude", -9999);
        longitude = getIntent().getDoubleExtra("longitude", -9999);

        // -9999 marks a missing coordinate, so the request is sent only when the intent supplied
        // both.
        if (latitude != -9999 && longitude != -9999) {
            if (AppController.isNetworkAvailable()) {
                // The coordinates are appended as decimal strings, e.g. lat=12.5&lng=77.25.
                String rewardsUrl = AppController.getInstance().getBaseUrl() + "rewards/api/rewards/?lat=" + latitude + "&lng=" + longitude;
                RestService.getInstance(NearByRewards.this)
                        .getRewards(AppController.getInstance().getAuthorizationHeader(), rewardsUrl,
                                new MyCallback<>(NearByRewards.this, NearByRewards.this, true,
                                        NearByRewards.this.getString(R.string.loading_data), RequestType.NEARBY_REWARDS));

            } else {
                AppController.getInstance().showAlert(NearByRewards.this, true,
                        NearByRewards.this.getString(R.string.error),
                        NearByRewards.this.getString(R.string.no_internet_connection));
            }
        } else {
            AppController.getInstance().showAlert(NearByRewards.this, true,
                    NearByRewards.this.getString(R.string.error),
                    NearByRewards.this.getString(R.string.unable_to_get_your_location));
        }

    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {
        String errorMessage = t.getLocalizedMessage();
        AppController.getInstance().showAlert(NearByRewards.this, true,
                NearByRewards.this.getString(R.string.error),
                errorMessage);
    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        switch (requestType) {
            case NEARBY_REWARDS:
                String rewardsJson = response.body().toString();
                try {
                    JSONObject finalObj = new JSONObject(rewardsJson);
                    rewards = new ArrayList<>();
                    JSONArray jsonArray = finalObj.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject rewardObj = jsonArray.getJSONObject(i);
                        // pk and points are read as ints here and converted to strings for Reward,
                        // so non-numeric values raise a JSONException.
                        int id = rewardObj.getInt("pk");
                        String name = rewardObj.getString("name");
                        String description = rewardObj.getString("description");
                        int points = rewardObj.getInt("points");
                        boolean redeemable = rewardObj.getBoolean("redeemable");
                        // is_featured is optional and stays false when absent.
                        boolean is_featured = false;
                        String image = rewardObj.getString("thumbnail_img_url");
                        if (rewardObj.has("is_featured")) {
                            is_featured = rewardObj.getBoolean("is_featured");
                        }
                        Reward reward = new Reward(String.valueOf(id), image, name, description, String.valueOf(points), redeemable, is_featured);
                        rewards.add(reward);
                    }
                } catch (JSONException e) {

                    // After a parse error, whatever rewards were read before it are still shown
                    // below.
                    e.printStackTrace();
                }

                // An empty result hides the list and shows the error text instead.
                if (rewards.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    // Unlike the main rewards list, this adapter receives the coordinates and
                    // true, and always uses the "discount" type.
                    RewardsAdapter adapter = new RewardsAdapter(NearByRewards.this, rewards, headerColor, latitude, longitude, true, "discount"); // header color from settings
                    LinearLayoutManager layoutManager = new LinearLayoutManager(NearByRewards.this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }


}
