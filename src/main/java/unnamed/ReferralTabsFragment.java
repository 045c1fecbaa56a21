/*
 * Builds the referral screen: the title bar and tab strip take the primary colour when one is set,
 * and a ViewPager fed by TabPagerAdapter holds a single EmployeeReferralFragment page titled with
 * the employee referral string. The tab strip is linked to the pager, and the menu panel opens the
 * side drawer. The Context saved in onAttach is used for AppSettings and strings, so attachment
 * must come before onCreateView.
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

public final class ReferralTabsFragment extends Fragment {

    private TabLayout tabLayout;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_referral, container, false);
        // A blank primary colour leaves the tab strip and title bar with their layout colours; a
        // non-blank value Color.parseColor can't read throws IllegalArgumentException.
        AppSettings preferences = new AppSettings(context);

        String primaryColor = preferences.getPrimaryColor();
        tabLayout = view.findViewById(R.id.tab_layout);
        if (!primaryColor.trim().equals("")) {
            tabLayout.setBackgroundColor(Color.parseColor(primaryColor));
            ((RelativeLayout) view.findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(primaryColor));
        }
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // fragments and tabList are paired by index, so adding a tab means adding to both lists in
        // the same position.
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> tabList = new ArrayList<String>();

        fragments.add(new EmployeeReferralFragment());

        tabList.add(context.getString(R.string.employee_referral));

        // One white colour is used for every state, so selected and unselected tab text look the
        // same.
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments, tabList));
        // Called after the adapter is set so the tab strip takes its tabs and titles from the
        // adapter.
        tabLayout.setupWithViewPager(viewPager);

        ((LinearLayout) view.findViewById(R.id.menupanel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on MainActivity.instance being set when the panel is tapped.
                MainActivity.getInstance().openDrawer();
            }
        });

        return view;
    }
}
