/*
 * Runs under plain Robolectric with no test server, and checks that the confirmation screen's back
 * button starts the login screen and finishes itself.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rewardz.knrewards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordConfirmationTest {

    @Test
    public void backGoesToTheLoginScreen() {
        ResetPasswordConfirmation screen = Robolectric.buildActivity(ResetPasswordConfirmation.class).setup().get();
        screen.findViewById(R.id._backBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
