/*
 * Hosts the head-of-department tabs. It reads tab names and URLs from stored settings, builds up
 * to five child fragments (one per URL, in a fixed order) and binds them with their names to a
 * ViewPager and TabLayout. settings is created in onAttach and read in onCreateView, so attach
 * must come first. The menu area opens the main activity's drawer.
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

import com.google.gson.Gson;
import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

public final class HodViewFragment extends Fragment {

    /**
     * Argument key under which a tab fragment receives its URL; HodDepartmentFragment writes and
     * reads it under this same key.
     */
    public static String URL_OF_TABS = "url_of_tabs";
    /** Argument key of the KPI filter the monthly KPI tabs are opened with. */
    public static String KPI_FILTER = "kpi_filter";
    /** Argument key of the KPI selection the KPI tabs are opened with. */
    public static String KPI_SELECTION = "kpi_selection";
    private TabLayout tabLayout;
    /**
     * Created in onAttach; supplies the theme colour and the preferences holding the tab JSON.
     */
    private AppSettings settings;
    private Context context;

    public HodViewFragment() {
    }

    public static HodViewFragment newInstance() {
        HodViewFragment fragment = new HodViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        settings = new AppSettings(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hodview, container, false);
        String backColor = settings.getThemeColor();

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        // A blank theme colour keeps the layout's colours; a non-blank one must be accepted by
        // Color.parseColor, or it throws.
        if(!backColor.trim().equals(""))
        {
            int color = Color.parseColor(backColor);
            tabLayout.setBackgroundColor(color);
            RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(color);
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        LinearLayout menuPanel = (LinearLayout) view.findViewById(R.id.menu);
        menuPanel.setOnClickListener( v-> onMenuClicked(v));

        List<Fragment> fragments = new ArrayList<>();
        List<String> tabHeaders = new ArrayList<>();
        List<String> tabUrls = new ArrayList<>();
        Gson gson = new Gson();
        // Tab names and URLs come from the stored "atsn_tab_names" JSON. If it deserializes to
        // null or holds no URL list, both lists stay empty.
        RewardsProfile.AtsnData profileData = gson.fromJson(settings.preferences.getString("atsn_tab_names", ""), RewardsProfile.AtsnData.class);
        if (profileData != null && profileData.hodApiUrls != null) {
            for ( RewardsProfile.HodApiUrl data : profileData.hodApiUrls) {
                tabHeaders.add(data.name);
                tabUrls.add(data.url);
            }
        }

        // The URLs go to the tabs in this fixed order; a tab whose URL is missing is left out.
        // tabHeaders is matched to fragments by position.
        if (tabUrls.size() > 0) fragments.add(HodDepartmentFragment.newInstance(tabUrls.get(0)));
        if (tabUrls.size() > 1) fragments.add(MonthlyKpiFragment.newInstance(tabUrls.get(1)));
        if (tabUrls.size() > 2) fragments.add(MonthlyKpiFragment2.newInstance(tabUrls.get(2)));
        if (tabUrls.size() > 3) fragments.add(HodKpiFragment.newInstance(tabUrls.get(3)));
        // Entries after the fifth still add a header to tabHeaders but get no fragment.
        if (tabUrls.size() > 4) fragments.add(MonthlyKpiListFragment.newInstance(tabUrls.get(4)));
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        // Child fragments go to the child fragment manager, so they are tied to this fragment's
        // lifecycle.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabHeaders);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        return view;
    }

    private static void onMenuClicked(View v) {
        // Relies on MainActivity.getInstance() returning a live activity when the menu is tapped.
        MainActivity.getInstance().openDrawer();
    }
}
