/*
 * Shows one user's leaderboard: it fetches the unfiltered or category-filtered ranking, parses it
 * into LeaderboardUser rows and binds them to a list. onCreateView binds the views and starts
 * loadLeaderboard, which tags its callback with a request type. onSuccess uses that tag to pick
 * parseLeaderboard or parseFilteredLeaderboard. The arrow toggle flips showTopTen, and showTopTen
 * decides which array parseLeaderboard reads. userRank is shared state: the adapter receives it,
 * and it also decides whether the list scrolls itself so the middle row sits in the centre.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class IndividualLeaderboardFragment extends Fragment implements RestCallback {
    private Context context;
    ListView listView;
    private TextView toggleText, errorText;
    /**
     * Category id from the arguments. In loadLeaderboard a value of zero or below selects the
     * unfiltered endpoint, and the arrow toggle resets it to -1.
     */
    int filterId = -1;
    private ImageView arrowImage;
    LeaderboardUserAdapter adapter;
    LeaderboardUser user;
    ArrayList<LeaderboardUser> users = new ArrayList<>();
    String totalPoints;
    /**
     * Rank of the logged-in user, taken from the latest response. It is passed to the adapter and
     * gates the auto-scroll in parseLeaderboard.
     */
    private int userRank = -1;
    /**
     * True makes parseLeaderboard read relative_ranked_users in full. False makes it read at most
     * the first ten entries of ranked_users.
     */
    private boolean showTopTen = true;
    private ArrayList<String> departmentNames = new ArrayList<>();
    public AppSettings themeHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so filterId stays -1 and the
        // unfiltered leaderboard loads.
        if (getArguments() != null) {
            filterId = getArguments().getInt("filter_leaderboard");
        }
    }

    public static IndividualLeaderboardFragment newInstance(int filterId) {
        IndividualLeaderboardFragment fragment = new IndividualLeaderboardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("filter_leaderboard", filterId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.leaderboard_individual_activity, container, false);

        LinearLayout topTenLayout = v.findViewById(R.id.linear_top_ten);
        topTenLayout.setVisibility(View.VISIBLE);

        themeHelper = new AppSettings(context);
        String colorCode = themeHelper.getThemeColor();
        // A blank or whitespace-only theme colour keeps the layout's own background, so parseColor
        // is never handed an empty string.
        if (!colorCode.trim().equals("")) {
            topTenLayout.setBackgroundColor(Color.parseColor(colorCode));
        }

        listView = v.findViewById(R.id.leaderboard_recyclerview);
        errorText = v.findViewById(R.id.tv_error);
        arrowImage = v.findViewById(R.id.iv_top_ten);
        toggleText = v.findViewById(R.id.tv_top_ten);

        listView.setDivider(null);

        // The request starts only after listView and errorText are bound, because both parse
        // methods write to those views.
        if (AppController.isNetworkAvailable()) {
            loadLeaderboard(filterId);
        } else {
            AppController.getInstance().showAlertDialog(
                    getActivity(),
                    true,
                    getString(R.string.error),
                    getString(R.string.no_internet_connection)
            );
        }

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the mode, sets the matching label and arrow, and reloads.
                showTopTen = !showTopTen;
                if (showTopTen) {
                    toggleText.setText(R.string.top_ten_participants);
                    arrowImage.setImageResource(R.drawable.leader_board_up_arrow);
                } else {
                    toggleText.setText(R.string.hide_top_ten_participants);
                    arrowImage.setImageResource(R.drawable.leader_board_down_arrow);
                }
                // Toggling clears any category filter, so the reload always uses the unfiltered
                // endpoint. Its response goes through parseLeaderboard, the only parser that
                // honours showTopTen.
                filterId = -1;
                loadLeaderboard(filterId);
            }
        });
        return v;
    }

    /**
     * The request type passed to MyCallback is the key onSuccess switches on, so each endpoint's
     * response reaches the parser written for its shape.
     */
    public void loadLeaderboard(int filterId) {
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
    }

    /**
     * Reads every entry of ranked_users whatever showTopTen holds. A missing required key throws,
     * stops the parse and is only logged, so the list on screen is not updated.
     */
    private void parseFilteredLeaderboard(JSONObject jsonObject) {
        users = new ArrayList<>();
        try {
            //get rank of logged in user
            userRank = jsonObject.getInt("user_rank");
            JSONArray objArray = jsonObject.getJSONArray("ranked_users");
            for (int i = 0; i < objArray.length(); i++) {
                // A fresh list for each user stops LeaderboardUser objects from sharing one
                // department list that later users would keep appending to.
                departmentNames = new ArrayList<>();
                //get user info from array
                JSONObject object = objArray.getJSONObject(i);
                totalPoints = object.getString("total_points");
                int userId = object.getInt("pk");
                JSONArray departmentsArray = object.getJSONArray("departments");
                for (int j = 0; j < departmentsArray.length(); j++) {
                    departmentNames.add(departmentsArray.getString(j));
                }
                String firstName = object.getString("first_name");
                String lastName = object.getString("last_name");
                String image = object.getString("thumbnail_image_url");
                // optInt and optBoolean fall back to 0 and false when the key is absent. The getX
                // calls above throw instead and abort the whole parse.
                int rank = object.optInt("rank");
                boolean isProfilePublic = object.optBoolean("is_profile_public");
                user = new LeaderboardUser(totalPoints, userId, firstName, lastName, image,
                        rank, isProfilePublic, departmentNames);
                users.add(user);
            }
            //show list on screen
            if (users.size() > 0) {
                errorText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter = new LeaderboardUserAdapter(context, users, userRank);
                listView.setAdapter(adapter);
            } else {
                errorText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseLeaderboard(JSONObject jsonObject) {
        try {
            //get rank of logged in user
            userRank = jsonObject.getInt("user_rank");
            users = new ArrayList<>();
            JSONArray objArray;
            // Caps the plain list at ten rows. For example, 25 ranked_users keep count at 10,
            // while 6 give count 6. The relative list always takes its full length.
            int count = 10;
            if (showTopTen) {
                objArray = jsonObject.getJSONArray("relative_ranked_users");
                count = objArray.length();
            } else {
                objArray = jsonObject.getJSONArray("ranked_users");
                if (objArray.length() <= 10) {
                    count = objArray.length();
                }
            }
            for (int i = 0; i < count; i++) {
                departmentNames = new ArrayList<>();
                //get user info from array
                JSONObject object = objArray.getJSONObject(i);
                totalPoints = object.getString("total_points");
                int userId = object.getInt("pk");
                String firstName = object.getString("first_name");
                String lastName = object.getString("last_name");
                JSONArray departmentsArray = object.getJSONArray("departments");
                for (int j = 0; j < departmentsArray.length(); j++) {
                    departmentNames.add(departmentsArray.getString(j));
                }
                String image = object.getString("thumbnail_image_url");
                int rank = object.optInt("rank");
                boolean isProfilePublic = object.optBoolean("is_profile_public");
                user = new LeaderboardUser(totalPoints, userId, firstName, lastName, image,
                        rank, isProfilePublic, departmentNames);
                users.add(user);
            }
            //show list on screen
            if (context != null) {
                if (users.size() > 0) {
                    errorText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter = new LeaderboardUserAdapter(context, users, userRank);
                    listView.setAdapter(adapter);

                    // Auto-scrolls only in the relative mode, and only when the user ranks 10th or
                    // lower. For example, rank 4 never scrolls, while rank 15 does.
                    if (userRank != -1 && userRank > 9 && showTopTen) {
                        // The 500 ms delay lets listView finish layout, so getHeight returns its
                        // real size and not 0.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                int heightFirstView = listView.getHeight();
                                // Builds row 0 afresh from the adapter and measures it with
                                // UNSPECIFIED specs to get its natural height. The code takes that
                                // height as the height of every row.
                                View v = listView.getAdapter().getView(0,
                                        null, listView);
                                v.measure(View.MeasureSpec.makeMeasureSpec(0,
                                                View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0,
                                                View.MeasureSpec.UNSPECIFIED));
                                int heightRow = v.getMeasuredHeight();

                                //scroll so the middle row sits in the centre of the list
                                int extraSpace = heightFirstView / 2 -
                                        heightRow / 2;
                                // Example: a list 800 px high with 100 px rows gives an offset of
                                // 400 − 50 = 350. With 7 users the list scrolls row 3 to 350 px
                                // from the top, over 500 ms.
                                listView.smoothScrollToPositionFromTop(
                                        users.size() / 2,
                                        extraSpace,
                                        500);
                            }
                        }, 500);

                    }
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // Any failed request, filtered or not, shows the throwable's localized message in an error
        // dialog.
        AppController.getInstance().showAlertDialog(
                (Activity) context,
                true,
                context.getString(R.string.error),
                t.getLocalizedMessage()
        );
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {
            case LEADERBOARD:
                // A null body gives a null result, which the check below skips.
                String result = response.body() != null ? response.body().toString() : null;
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        parseLeaderboard(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case LEADERBOARD_FILTER:
                String result1 = response.body() != null ? response.body().toString() : null;
                if (result1 != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result1);
                        parseFilteredLeaderboard(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
