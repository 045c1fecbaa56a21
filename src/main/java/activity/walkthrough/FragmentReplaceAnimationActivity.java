package activity.walkthrough;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened only by SplashPage's branch for other app variants, which never runs in this build: an
 * empty screen.
 */
public class FragmentReplaceAnimationActivity extends AppCompatActivity {
}
