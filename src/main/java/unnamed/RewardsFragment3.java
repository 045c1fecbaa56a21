/*
 * Builds a tab host whose pages depend on two settings flags. newInstance stores the starting tab
 * in the arguments, onCreate reads it back, and onAttach keeps the context for onCreateView.
 * onCreateView then inflates the layout, applies the theme colour, wires the menu panel to open
 * the drawer, and fills a TabPagerAdapter with one fragment and one title for each enabled flag.
 * The fragment lifecycle runs onAttach before onCreateView, so the saved context is already set
 * when the view is built.
 */
package unnamed;

import activity.userprofile.MainActivity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's Rewards screen: a tab of point reward categories and a tab of discount reward
 * categories, each shown only when that kind of reward is enabled. It opens on the tab given to
 * newInstance.
 */
public final class RewardsFragment3 extends Fragment {

    /**
     * This is the starting page index and stays 0 when no arguments were set.
     */
    private int tabPosition = 0;
    private Context context;

    public static RewardsFragment3 newInstance(int tabPosition) {
        RewardsFragment3 fragment = new RewardsFragment3();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putInt("tab_position", tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards_tabs, container, false);
        AppSettings settings = new AppSettings(context);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // A blank theme colour keeps the layout's colours.
        String themeColor = settings.getThemeColor();
        if (!themeColor.trim().equals("")) {
            tabLayout.setBackgroundColor(Color.parseColor(themeColor));
            ((RelativeLayout) view.findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(themeColor));
        }
        LinearLayout menuPanel = (LinearLayout) view.findViewById(R.id.menupanel);
        menuPanel.setOnClickListener(v -> MainActivity.getInstance().openDrawer());

        // Both lists are filled in step, so title i labels fragment i. When both flags are on,
        // points is tab 0 and discounts is tab 1. When only one is on, it is tab 0. With neither
        // on, the pager has no pages.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (settings.isPointRewardzEnabled()) {
            fragments.add(new PointRewardsFragment());
            titles.add(context.getString(R.string.main_point_rewards));
        }
        if (settings.isDiscountRewardzEnabled()) {
            fragments.add(new DiscountRewardsFragment());
            titles.add(context.getString(R.string.main_discount_rewards));
        }
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Selected and unselected tab text are both white.
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments, titles));
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        // This runs last, once the adapter exists. ViewPager clamps an index past the last page,
        // so a tabPosition of 1 with a single enabled tab opens that tab.
        viewPager.setCurrentItem(tabPosition);
        return view;
    }
}
