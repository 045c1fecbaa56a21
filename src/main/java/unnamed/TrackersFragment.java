/*
 * Shows a tab pager of tracker pages, with an activity tracker tab and a step tracker tab, each
 * switched on by a flag read from AppSettings when the fragment attaches. onAttach must run before
 * onCreateView because it sets prefs and both flags that the view code reads. The header colour,
 * page list and starting tab are set up each time the view is built, and the menu panel opens the
 * navigation drawer.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.content.Context;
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
import android.widget.RelativeLayout;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

public final class TrackersFragment extends Fragment {
    private TabLayout tabLayout;
    private int tabPosition = 0;
    private AppSettings prefs;
    private boolean stepTrackersEnabled;
    private boolean activityTrackersEnabled;

    /**
     * The index stored here is read back under the same "tab_position" key in onCreate.
     */
    public static TrackersFragment newInstance(int tabPosition) {
        TrackersFragment connectApps = new TrackersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab_position", tabPosition);
        connectApps.setArguments(bundle);
        return connectApps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt without a default returns 0 when the key is absent, so a missing argument
            // opens the first page.
            tabPosition = getArguments().getInt("tab_position");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = new AppSettings(context);
        // Flags are read once per attach, so a settings change shows only after the fragment is
        // attached again. Only exactly "1" enables activity trackers.
        activityTrackersEnabled = prefs.getActivityTrackerFlag().equals("1");
        String stepTracker = prefs.getStepTrackerFlag();
        // Step trackers are enabled for any value except "0" or a single space; for example, "1"
        // or "2" both enable them.
        stepTrackersEnabled = !stepTracker.equals("0") && !stepTracker.equals(" ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_connect_apps, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        RelativeLayout titleBar = view.findViewById(R.id.titlebar);
        String headerColor = prefs.getHeaderColor();
        // Without a custom colour, the tabs get a fixed orange and the title bar the header_bg
        // drawable. A custom colour must parse with Color.parseColor or it throws.
        if (!headerColor.trim().equals("")) {
            tabLayout.setBackgroundColor(Color.parseColor(headerColor));
            titleBar.setBackgroundColor(Color.parseColor(headerColor));
        } else {
            tabLayout.setBackgroundColor(Color.parseColor("#ff9902"));
            titleBar.setBackgroundResource(R.drawable.header_bg);
        }
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        List<Fragment> fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        // Pages are added activity first, then step. With only the step flag on, its page is index
        // 0; with both flags off, the pager has no pages.
        if (activityTrackersEnabled) {
            fragments.add(new ActivityTrackerFragment());
            tabTitles.add(getString(R.string.activity_trackers));
        }
        if (stepTrackersEnabled) {
            fragments.add(new StepTrackerFragment());
            tabTitles.add(getString(R.string.step_trackers));
        }
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // tabPosition indexes this list, so the same number can reach a different tracker
        // depending on the flags.
        viewPager.setCurrentItem(tabPosition);
        LinearLayout menuLayout = view.findViewById(R.id.menupanel);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        return view;
    }
}
