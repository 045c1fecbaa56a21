/*
 * Hosts a tabbed dashboard whose pages depend on two feature switches in AppSettings, and shows an
 * unread-notification badge in its title bar. onAttach saves the context and builds the settings
 * object that onCreateView reads later. The fragment lifecycle runs attach before create-view,
 * which keeps both non-null when the view is built. onCreateView sends a notification-count
 * request, and the reply arrives in onSuccess. onSuccess updates the local badge and rebroadcasts
 * the count to RewardsFragment's receiver. The starting page comes from the tab_position argument
 * that newInstance writes.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

public final class DashboardFragment extends Fragment implements RestCallback {
    private TabLayout tabLayout;
    private int tabPosition = 0;
    private Context context;
    private AppSettings prefs;
    private TextView badgeCounter;

    /**
     * Fragment arguments survive when the system recreates the fragment, so the requested starting
     * page is kept across recreation.
     */
    public static DashboardFragment newInstance(int tabPosition) {
        DashboardFragment dashboard = new DashboardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab_position", tabPosition);
        dashboard.setArguments(bundle);
        return dashboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position", 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        prefs = new AppSettings(this.context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        String headerColor = prefs.getHeaderColor();
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        badgeCounter = (TextView) view.findViewById(R.id.tv_badge_counter);
        // The count is only requested when online; offline, the badge keeps its layout state
        // because onSuccess is the only code here that changes it.
        if (AppController.isNetworkAvailable()) {
            HashMap<String, String> headers = AppController.getInstance().getHeaders();
            RestService.getInstance(context).getNotificationCount(headers, new MyCallback<>(context, this, false, "", Constants.RequestType.NOTIFICATION_COUNT));
        }
        // A blank header colour keeps the layout's own backgrounds. A non-blank one must be in a
        // form Color.parseColor accepts, such as #RRGGBB, or it throws IllegalArgumentException.
        if (!headerColor.trim().equals("")) {
            tabLayout.setBackgroundColor(Color.parseColor(headerColor));
            RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(Color.parseColor(headerColor));
            badgeCounter.setBackgroundColor(Color.parseColor(headerColor));
        }
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        List<Fragment> fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        // Page order traced: rewards and What's Happening both on gives [Rewards, What's
        // Happening]; rewards only gives [Rewards]; rewards off with What's Happening on gives
        // [What's Happening, Points]; both off gives [Points]. Each title is added together with
        // its page, so title indexes match page indexes.
        if (prefs.isRewardsEnabled()) {
            fragments.add(new RewardsFragment());
            tabTitles.add(context.getString(R.string.rewards));
            if (prefs.isWhatsHappeningEnabled()) {
                fragments.add(new WhatsOnFragment());
                tabTitles.add(context.getString(R.string.whats_happening));
            }
        } else {
            if (prefs.isWhatsHappeningEnabled()) {
                fragments.add(new WhatsOnFragment());
                tabTitles.add(context.getString(R.string.whats_happening));
            }
            fragments.add(new PointsFragment());
            tabTitles.add(context.getString(R.string.point_summary));
        }
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
        // The pages are children of this fragment, so its child FragmentManager owns them and they
        // go away with it.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // tab_position indexes the list built above, so the same number can land on a different
        // page depending on the switches. ViewPager clamps an index past the end to the last page.
        viewPager.setCurrentItem(tabPosition);
        LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.menupanel);
        menuLayout.setOnClickListener(view1 -> onMenuClick(view1));
        LinearLayout notificationLayout = (LinearLayout) view.findViewById(R.id.linear_notification);
        notificationLayout.setOnClickListener(view12 -> onNotificationClick(view12));
        return view;
    }

    private static void onMenuClick(View view) {
        MainActivity.getInstance().openDrawer();
    }

    /**
     * The hosting activity must implement NavigationDrawerCallbacks, or this cast throws
     * ClassCastException on tap.
     */
    private void onNotificationClick(View view) {
        ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(5, 0);
    }

    /**
     * A failed count request is ignored, so the badge keeps whatever it showed before.
     */
    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType apiType) {}

    @Override
    public void onSuccess(Response response, Constants.RequestType apiType) {
        switch (apiType) {
            case NOTIFICATION_COUNT:
                final String responseStr = response.body().toString();
                if (responseStr != null) {
                    try {
                        // The broadcast action and the notification_count extra must match the
                        // filter and key used by RewardsFragment's badgeReceiver, or that badge
                        // never updates.
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // The reply must be a JSON object with an integer badge_counter. A missing
                        // key or bad JSON throws JSONException before the broadcast, which is only
                        // logged, so nothing is sent and the badge is unchanged.
                        int count = jsonObject.getInt("badge_counter");
                        // The Rewards tab shows the same count on its own bell.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("badge_counter_intent").putExtra("notification_count", count));
                        // Example: a count of 3 shows the badge reading 3. A count of 0 or below
                        // hides it with GONE, so it takes no layout space.
                        if (count > 0) {
                            badgeCounter.setVisibility(View.VISIBLE);
                            badgeCounter.setText(String.valueOf(count));
                        } else badgeCounter.setVisibility(View.GONE);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }
}
