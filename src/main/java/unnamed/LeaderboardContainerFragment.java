/*
 * Hosts the leaderboard screen: a ViewPager with an Individual tab and, unless a preference hides
 * it, a Team tab. Both tabs receive the same filterId. The filter button does not open the filter
 * itself. It reports the current filterId and the selected tab to the host activity, so the host
 * can show the filter and later rebuild this screen with the same tab selected. The point category
 * name from the arguments labels the active filter.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardContainerFragment extends Fragment {
    private TabLayout tabLayout;
    private Context context;
    /**
     * tabPosition defaults to the first (Individual) tab, and filterId defaults to -1, the
     * unfiltered leaderboard.
     */
    private int tabPosition = 0, filterId = -1;
    private String pointCategory;

    public static LeaderboardContainerFragment newInstance(int filterId,
                                                           String pointCategory, int tabPosition) {
        LeaderboardContainerFragment fragment = new LeaderboardContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("leaderboard_tab_position", tabPosition);
        bundle.putInt("filter_leaderboard", filterId);
        bundle.putString("point_category", pointCategory);
        fragment.setArguments(bundle);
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
            tabPosition = getArguments().getInt("leaderboard_tab_position");
            filterId = getArguments().getInt("filter_leaderboard");
            pointCategory = getArguments().getString("point_category");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        String colorCode = new AppSettings(context).getThemeColor();

        tabLayout = v.findViewById(R.id.tab_layout);

        if (!colorCode.trim().equals("")) {
            tabLayout.setBackgroundColor(Color.parseColor(colorCode));
            v.findViewById(R.id.titlebar)
                    .setBackgroundColor(Color.parseColor(colorCode));
        }

        ViewPager viewPager = v.findViewById(R.id.view_pager);
        // Captured before any tab clicks, so the pager opens on the tab passed in through
        // newInstance.
        final int lastSelectedTab = tabPosition;
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        fragmentList.add(IndividualLeaderboardFragment.newInstance(filterId));
        strings.add(context.getString(R.string.individual));

        // The Team tab is added only when isHideTeamLeaderboard is false or unset. Either way
        // Individual stays at index 0, so a saved position of 1 means Team only when Team is
        // shown.
        if (!AppSettings.getInstance(getContext()).preferences.
                getBoolean("isHideTeamLeaderboard",false)){

            fragmentList.add(TeamLeaderboardFragment.newInstance(filterId));
            strings.add(context.getString(R.string.team));
        }

        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        // The child fragment manager ties the page fragments to this fragment's lifecycle, not to
        // the activity's.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(),
                fragmentList, strings));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(lastSelectedTab);

        v.findViewById(R.id.menupanel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the navigation drawer through the drawerLayout held statically on
                        // MainActivity.
                        MainActivity.drawerLayout.openDrawer(GravityCompat.START);
                    }
                });

        LinearLayout filterLayout = v.findViewById(R.id.linear_filter);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the tab that is selected at click time, so the host can reopen the same
                // tab after the filter is applied.
                tabPosition = tabLayout.getSelectedTabPosition();
                ((NavigationDrawerFragment.NavigationDrawerCallbacks) context)
                        .onTabUpdated(filterId, tabPosition);
            }
        });

        TextView categoryName = v.findViewById(R.id.tv_point_category);
        // The label keeps its layout text when there is no category or when the category is All,
        // compared case-insensitively.
        if (pointCategory != null && !pointCategory.equalsIgnoreCase("All")) {
            categoryName.setText(pointCategory);
        }
        return v;
    }
}
