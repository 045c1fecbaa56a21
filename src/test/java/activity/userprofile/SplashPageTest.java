/*
 * Checks which screen the splash activity opens. Each call builds a fresh splash, moves the main
 * looper's clock 700 ms ahead so a delayed start falls due, and reads the activity it started. The
 * first launch should open onboarding and the second should open login, so the second check
 * depends on what the first launch left behind.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import activity.luxottica.OnboardingActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashPageTest {

    private Class<?> nextScreen() {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Returns null when nothing was started or the intent names no component, so the assertion
        // reports null instead of throwing a NullPointerException.
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstLaunchOpensOnboardingThenLogin() {
        assertEquals(OnboardingActivity.class, nextScreen());
        assertEquals(LoginActivity.class, nextScreen());
    }
}
