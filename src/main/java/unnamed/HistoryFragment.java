/*
 * Shows a user's points history as Week and Month tabs, optionally headed by one activity's image,
 * colour and name. onCreate reads the arguments set by newInstance, and onCreateView passes them
 * into the two child history fragments, chooses between the menu and back icons, and may request
 * the points summary. That reply arrives in onSuccess, which fills the total points bar. A click
 * on the menu area either hands control to the host through selectTab or opens the main drawer.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;

import utils.AppController;

public final class HistoryFragment extends Fragment implements RestCallback {

    private TabLayout tabLayout;
    /**
     * True when opened from the points summary; the menu icon then acts as back and returns
     * through selectTab.
     */
    private boolean fromPtsSummary = false;
    /**
     * Activity filter passed on to both tabs; when it is not blank the activity header is shown.
     * It must not be null by the time the view is built.
     */
    private String slug;
    private String activityColor;
    private String activityName;
    private String imageUrl;
    private Context context;
    private TextView totalPointsLabel;
    private TextView totalPointsText;
    /**
     * Formats today's date for the child fragments' selected_date argument.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys leave the defaults: false for the flag and null for the strings.
            fromPtsSummary = getArguments().getBoolean("from_pts_summary", false);
            activityName = getArguments().getString("name");
            activityColor = getArguments().getString("color");
            imageUrl = getArguments().getString("image_url");
            slug = getArguments().getString("slug");
        }
    }

    public HistoryFragment() {
    }

    /**
     * These keys must match the ones onCreate reads. A fragment built without them leaves slug null, and
     * onCreateView then throws at trim.
     */
    public static HistoryFragment newInstance(boolean fromSummary, String activityName, String color, String imageUrl, String slug) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_pts_summary", fromSummary);
        args.putString("name", activityName);
        args.putString("color", color);
        args.putString("image_url", imageUrl);
        args.putString("slug", slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host is later cast to Activity for dialogs and to NavigationDrawerCallbacks in
        // selectTab.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        AppSettings settings = new AppSettings(context);
        String backColor = settings.getThemeColor();
        boolean isCerraRewardsApp = settings.isCerraRewardsApp();

        LinearLayout activityLayout = (LinearLayout)view.findViewById(R.id.activity_layout);
        ImageView activityImg = (ImageView)view.findViewById(R.id.iv_activity_image);
        TextView activityTypeText = (TextView)view.findViewById(R.id.tv_activity_type);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        totalPointsLabel = (TextView) view.findViewById(R.id.tv_text_total_points);
        totalPointsText = (TextView) view.findViewById(R.id.tv_total_points);
        LinearLayout linearTotalPoint = (LinearLayout) view.findViewById(R.id.linear_total_points);

        // A blank theme colour keeps the layout's own colours; a non-blank one must be a string
        // Color.parseColor accepts, or it throws.
        if(!backColor.trim().equals(""))
        {
            int color = Color.parseColor(backColor);
            tabLayout.setBackgroundColor(color);
            RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(color);
            linearTotalPoint.setBackgroundColor(color);
        }
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        List<Fragment> fragments = new ArrayList<>();
        List<String> tabHeaders = new ArrayList<>();

        // Both tabs get today's date, the theme colour, the app flag and the slug under the same
        // keys. Fragments and tabHeaders are added in the same order, so Week is tab 0 and Month
        // is tab 1.
        String week = dateFormat.format(new Date());
        WeekViewFragment weekFragment = new WeekViewFragment();
        Bundle weekArgs = new Bundle();
        weekArgs.putString("selected_date", week);
        weekArgs.putString("background_color", backColor);
        weekArgs.putBoolean("is_cerra_rewards_app", isCerraRewardsApp);
        weekArgs.putString("slug", slug);
        weekFragment.setArguments(weekArgs);
        fragments.add(weekFragment);

        String monthDate = dateFormat.format(new Date());
        MonthlyHistoryFragment monthFragment = new MonthlyHistoryFragment();
        Bundle monthArgs = new Bundle();
        monthArgs.putString("selected_date", monthDate);
        monthArgs.putString("background_color", backColor);
        monthArgs.putBoolean("is_cerra_rewards_app", isCerraRewardsApp);
        monthArgs.putString("slug", slug);
        monthFragment.setArguments(monthArgs);
        fragments.add(monthFragment);
        tabHeaders.add(context.getString(R.string.week));
        tabHeaders.add(context.getString(R.string.month));
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabHeaders);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        ImageView panel = (ImageView) view.findViewById(R.id.panel);
        ImageView panelBack = (ImageView) view.findViewById(R.id.panel_back);

        // With a slug, the back icon replaces the menu icon and the header loads its image from
        // the base URL followed by imageUrl; activityColor must then be a parseable colour.
        if (!this.slug.trim().equals("")) {
            panelBack.setVisibility(View.VISIBLE);
            panel.setVisibility(View.GONE);

            activityLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(AppController.getInstance().getBaseUrl() + imageUrl).into(activityImg);
            activityLayout.setBackgroundColor(Color.parseColor(activityColor));
            activityTypeText.setText(activityName);

        } else {
            // Without a slug the activity header is hidden, and the back icon shows only when the
            // screen was opened from the points summary.
            if (fromPtsSummary) {
                panelBack.setVisibility(View.VISIBLE);
                panel.setVisibility(View.GONE);

                activityLayout.setVisibility(View.GONE);
            } else {
                panelBack.setVisibility(View.GONE);
                panel.setVisibility(View.VISIBLE);

                activityLayout.setVisibility(View.GONE);
            }
        }

        LinearLayout menuPanel = (LinearLayout) view.findViewById(R.id.menupanel);
        menuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the icon chosen above: back returns through the host, and menu opens the
                // drawer.
                if (fromPtsSummary) {
                    selectTab();
                } else {
                    MainActivity.instance.openDrawer();
                }
            }
        });

        // When this check holds, the total points bar is shown and the summary is requested if the
        // network is up; otherwise the bar is hidden and no request is sent.
        if (!isCerraRewardsApp && !"app.example.client".equals("app.example.partner")) {

            HashMap<String, String> headers = AppController.getInstance().getAuthHeaders();
            if (AppController.isNetworkAvailable()) {
                RestService.getInstance(context).getTotalPointsSummary(
                        headers,
                        new MyCallback(context, this,
                                false,
                                "",
                                RequestType.POINTS_SUMMARY
                        )
                );
            } else {
                // Offline: only the dialog is shown, and the bar stays visible with the layout's
                // own text.
                AppController.getInstance().showDialog(
                        (Activity) context,
                        true,
                        context.getString(R.string.error),
                        context.getString(R.string.no_internet_connection)
                );
            }

            linearTotalPoint.setVisibility(View.VISIBLE);
        } else {
            linearTotalPoint.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Casts the host to NavigationDrawerCallbacks, so the host must implement it, then passes 0
     * and 1 to onTabSelected.
     */
    public void selectTab() {
        NavigationDrawerFragment.NavigationDrawerCallbacks callbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks) context;
        callbacks.onTabSelected(0,1);
    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {
        // The error dialog shows the throwable's message; the points texts keep what they had.
        AppController.getInstance().showDialog((Activity) context,
                true,
                context.getString(R.string.error),
                t.getLocalizedMessage());
    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        switch (requestType) {
            case POINTS_SUMMARY:
                try {
                    // Expects a JSON object holding remaining_points. The label is the
                    // total-points text followed by today's date as dd MMM, for example "05 Mar"
                    // on 5 March. A missing key is logged, and both texts keep what they had.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    String points = String.format("%s %s", jsonObject.getString("remaining_points"),context.getString(R.string.pts));
                    SimpleDateFormat finalDateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                    String text = String.format("%s %s",context.getString(R.string.total_points_as_of),finalDateFormat.format(new Date()));
                    totalPointsLabel.setText(text);
                    totalPointsText.setText(points);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
