/*
 * Holds the drawable IDs of the two onboarding images, in the order they are added.
 */
package unnamed;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

// Onboarding Images for App
public
final class OnboardingPages {

    public ArrayList<Integer> images = new ArrayList<>();

    public OnboardingPages() {
        images.add(R.drawable.onboarding01);
        images.add(R.drawable.onboarding02);
    }
}
