/*
 * Shows the splash layout, then after 700 ms chooses the next screen by testing the fixed
 * package-name literal for known substrings. Matching apps go to onboarding on the first run and
 * to login afterwards. Two names also copy login extras from the launch intent. Other names either
 * set login type "two" and go to login, or open the walkthrough. The splash then finishes.
 */
package activity.userprofile;

import activity.luxottica.OnboardingActivity;
import activity.walkthrough.FragmentReplaceAnimationActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.rewardz.knrewards.R;

import unnamed.AppSettings;

public class SplashPage extends AppCompatActivity {

    public AppSettings session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);


        session = new AppSettings(SplashPage.this);

        // The literal holds no "bluewave", so this color is never applied as written. The version
        // check guards setStatusBarColor, which needs API 21.
        if("com.example.pointsclub".contains("bluewave")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.parseColor("#0157ac"));
            }
        }

        // The delay runs on the main thread's Handler. The screen switch happens inside the
        // Runnable, so the splash stays up for at least 700 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;

                // The literal contains "pointsclub", so this branch is the one taken.
                if("com.example.pointsclub".contains("lensmark") || "com.example.pointsclub".contains("starpath") || "com.example.pointsclub".contains("ridgeway") || "com.example.pointsclub".contains("redfern") || "com.example.pointsclub".contains("harborlife") || "com.example.pointsclub".contains("chipworks") || "com.example.pointsclub".contains("littleacorns") || "com.example.pointsclub".equals("com.example.sunglasses.club") || "com.example.pointsclub".contains("pointsclub")){
                    // A missing preference reads as true, so a fresh install goes to onboarding.
                    // setOnboardingShown is called before the next screen starts.
                    if (session.preferences.getBoolean("isFirstTimeOnboard",true)) {
                        intent = new Intent(SplashPage.this, OnboardingActivity.class);
                        // Extras are copied only when the literal names ridgeway or redfern, so
                        // the next screen receives what the launching intent supplied, or nulls.
                        if(getIntent() != null && "com.example.pointsclub".contains("ridgeway")){
                            intent.putExtra("TTS_Email",getIntent().getStringExtra("TTS_Email"));
                            intent.putExtra("TTS_Token",getIntent().getStringExtra("TTS_Token"));
                        }

                        if(getIntent() != null && "com.example.pointsclub".contains("redfern")){
                            intent.putExtra("NRIC",getIntent().getStringExtra("NRIC"));
                            intent.putExtra("DOB",getIntent().getStringExtra("DOB"));
                        }
                        session.setOnboardingShown();

                    }else {
                        intent = new Intent(SplashPage.this, LoginActivity.class);
                        if(getIntent() != null && "com.example.pointsclub".contains("ridgeway")){
                            intent.putExtra("TTS_Email",getIntent().getStringExtra("TTS_Email"));
                            intent.putExtra("TTS_Token",getIntent().getStringExtra("TTS_Token"));
                        }
                            
                        if(getIntent() != null && "com.example.pointsclub".contains("redfern")){
                            intent.putExtra("NRIC",getIntent().getStringExtra("NRIC"));
                            intent.putExtra("DOB",getIntent().getStringExtra("DOB"));
                        }
                    }
                }else if("com.example.pointsclub".contains("metroguild") || "com.example.pointsclub".contains("swiftcargo") || "com.example.pointsclub".contains("certbody") ||
                                        "com.example.pointsclub".contains("peakline")){
                    // These apps record login type "two" before opening the login screen.
                    session.setLoginType("two");
                    intent = new Intent(SplashPage.this, LoginActivity.class);
                }
                else{
                    intent = new Intent(getApplicationContext(), FragmentReplaceAnimationActivity.class);

                }

                startActivity(intent);
                // finish() removes the splash from the back stack, so going back from the next
                // screen does not show it again.
                finish();
            }
        }, 700);
    }
}
