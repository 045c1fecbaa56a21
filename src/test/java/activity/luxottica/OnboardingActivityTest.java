/*
 * Runs without the test server. It lets the splash screen start onboarding, then checks the
 * two-page pager and its snapping dot indicator. On the last page the button reads "okay" and
 * opens the login screen while onboarding finishes itself.
 */
package activity.luxottica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.rewardz.knrewards.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import activity.userprofile.LoginActivity;
import activity.userprofile.SplashPage;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    @Test
    public void twoPagesWithDotsAndTheButtonOpensTheLoginScreen() {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        // Runs the main-thread work that is due within 700 ms. The activity the splash screen
        // starts in that time is taken as the onboarding screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent first = shadowOf(splash).getNextStartedActivity();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, first).setup().get();

        ViewPager pager = onboarding.findViewById(R.id.viewPagerOnboarding);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((CirclePageIndicator) onboarding.findViewById(R.id.pageIndicatorOnboarding)).isSnap());
        // Moves to the last page. The idle call lets the page-change work run before the button
        // text is read.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Button button = onboarding.findViewById(R.id.btnSkip);
        assertEquals(onboarding.getString(R.string.okay), button.getText().toString());

        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        // Onboarding is expected to finish itself so Back does not return to it.
        assertTrue(onboarding.isFinishing());
    }
}
