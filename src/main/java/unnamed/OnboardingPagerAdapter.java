/*
 * Supplies the onboarding pager with one OnboardingFragment per image resource id, in list order.
 * The resource id is put into the new fragment's imageResId field.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the onboarding walkthrough: one OnboardingFragment per image, in list order.
 */
public final class OnboardingPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Integer> images;

    public OnboardingPagerAdapter(FragmentManager fragmentManager, ArrayList<Integer> images) {
        super(fragmentManager);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        OnboardingFragment fragment = new OnboardingFragment();
        // The page count and each page's image both come from the same list, so position is always
        // a valid index.
        fragment.imageResId = images.get(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
