/*
 * Shows a full-screen, swipeable series of onboarding images with a page indicator and one
 * outlined button that leads to login. onCreate builds the pager from the image list and styles
 * the button. The page listener swaps the button label between skip and okay by page and by
 * application id. onClick passes flavor-specific launch extras on to LoginActivity and closes this
 * screen.
 */
package activity.luxottica;

import activity.userprofile.LoginActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rewardz.knrewards.BuildConfig;
import com.rewardz.knrewards.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import unnamed.OnboardingPagerAdapter;
import unnamed.OnboardingPages;

import utils.BaseActivity;

public class OnboardingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the framework
        // throws, so these two calls have to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerOnboarding);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicatorOnboarding);
        final Button btnSkip = (Button) findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
        // The cast assumes the layout gives the button a GradientDrawable background; any other
        // drawable type fails here with a ClassCastException. Stroke width 5 and radius 100 are
        // pixels.
        final GradientDrawable border = (GradientDrawable) btnSkip.getBackground();
        border.setStroke(5, Color.parseColor("#09539B"));
        border.setColor(Color.WHITE);
        border.setCornerRadius(100);
        btnSkip.setTextColor(Color.parseColor("#09539B"));

        OnboardingPages onboardingPages = new OnboardingPages();
        ArrayList<Integer> drawables = onboardingPages.images;

        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(getSupportFragmentManager(), drawables);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setSnap(true);
        // This is registered after the adapter is set, so the label before the first swipe is
        // whatever the layout defines.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: for an id containing tts, position 2 shows skip and position 3 shows
                // okay; positions above 3 reach default and keep the previous label.
                switch (position) {
                    case 0:
                    case 1:
                        if (!BuildConfig.APPLICATION_ID.contains("knrewards")) {
                            btnSkip.setText(getString(R.string.skip));
                            break;
                        }
                        // knrewards falls through and shows "okay" on every page
                    case 3:
                        btnSkip.setText(getString(R.string.okay));
                        break;
                    case 2:
                        if (!BuildConfig.APPLICATION_ID.contains("gurustars") && !BuildConfig.APPLICATION_ID.contains("tts") && !BuildConfig.APPLICATION_ID.contains("crimson")) {
                            btnSkip.setText(getString(R.string.okay));
                        } else {
                            btnSkip.setText(getString(R.string.skip));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSkip) {
            Intent i = new Intent(OnboardingActivity.this, LoginActivity.class);
            // Extras are copied only for tts and crimson builds; getStringExtra returns null for
            // an absent key, so LoginActivity may receive null values.
            if (getIntent() != null && BuildConfig.APPLICATION_ID.contains("tts")) {
                i.putExtra("TTS_Email", getIntent().getStringExtra("TTS_Email"));
                i.putExtra("TTS_Token", getIntent().getStringExtra("TTS_Token"));
            }

            if (getIntent() != null && BuildConfig.APPLICATION_ID.contains("crimson")) {
                i.putExtra("NRIC",getIntent().getStringExtra("NRIC"));
                i.putExtra("DOB",getIntent().getStringExtra("DOB"));
            }
            startActivity(i);
            // Finishing removes onboarding from the back stack, so pressing back on the login
            // screen does not return here.
            finish();
        }
    }
}
