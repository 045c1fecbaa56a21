/*
 * Hosts a tabbed pager of calendar screens: events, optional greetings and announcements.
 * newInstance passes the starting tab in the arguments, and onCreate reads it. onAttach builds
 * AppSettings, which onCreateView needs, so the order of these calls matters. The title bar also
 * opens the drawer and forwards the current tab to the host.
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

import fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.List;

public final class CalendarPagerFragment extends Fragment {
    private TabLayout tabLayout;
    private Context context;
    private AppSettings prefs;
    /**
     * Index of the tab shown first; it stays 0 when no argument was given.
     */
    private int initialPosition = 0;

    public static CalendarPagerFragment newInstance(int initialPosition) {
        CalendarPagerFragment fragment = new CalendarPagerFragment();

        Bundle args = new Bundle();
        args.putInt("position", initialPosition);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            initialPosition = getArguments().getInt("position", 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        prefs = new AppSettings(this.context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(com.rewardz.knrewards.R.layout.fragment_calendar, container, false);
        String colorPrimary = prefs.getPrimaryColor();
        tabLayout = (TabLayout) fragmentView.findViewById(com.rewardz.knrewards.R.id.tab_layout);
        // A blank primary colour keeps the layout's colours for the tabs and title bar.
        if (!colorPrimary.trim().equals("")) {
            tabLayout.setBackgroundColor(Color.parseColor(colorPrimary));
            RelativeLayout toolbar = (RelativeLayout) fragmentView.findViewById(com.rewardz.knrewards.R.id.titlebar);
            toolbar.setBackgroundColor(Color.parseColor(colorPrimary));
        }
        final ViewPager viewPager = (ViewPager) fragmentView.findViewById(com.rewardz.knrewards.R.id.view_pager);
        // The fragment and title lists are filled in step, so each title sits at its fragment's
        // index and the adapter pairs them by position.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(new EventsFragment());
        // Package names containing isc2 get fixed English titles in place of the string resources.
        if (getActivity().getPackageName().contains("isc2")) {
            titles.add("CPE OPPORTUNITIES");
        } else {
            titles.add(context.getString(R.string.event));
        }
        // The greetings tab is added only when enabled, so announcements sit at index 2 or 1, and
        // initialPosition counts against whichever list was built.
        if (prefs.isGreetingsEnabled()) {
            fragments.add(new GreetingsFragment());
            titles.add(context.getString(R.string.greetings));
        }
        fragments.add(new AnnouncementsFragment());
        if (getActivity().getPackageName().contains("isc2")) {
            titles.add("(ISC)\u00B2 UPDATES");
        } else {
            titles.add(context.getString(R.string.announcements));
        }
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(initialPosition);


        LinearLayout menulayout = (LinearLayout) fragmentView.findViewById(com.rewardz.knrewards.R.id.menupanel);
        menulayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the static MainActivity.instance being set when the menu is tapped.
                MainActivity.instance.openDrawer();
            }
        });

        LinearLayout ll_calendar = (LinearLayout) fragmentView.findViewById(R.id.ll_calendar);
        ll_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host context must implement NavigationDrawerCallbacks for the cast below to
                // succeed; it receives -1 and the pager's current index.
                int pos = viewPager.getCurrentItem();
                ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(-1, pos);

            }
        });

        return fragmentView;
    }


}
