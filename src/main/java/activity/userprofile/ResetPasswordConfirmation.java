/*
 * Shows a confirmation screen after a password reset, whose single back button opens LoginActivity
 * and then closes this screen.
 */
package activity.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rewardz.knrewards.R;

import utils.BaseActivity;

public class ResetPasswordConfirmation extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reset_pasasword_confirmation);

        Button button = (Button) findViewById(R.id._backBtn);
        button.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                Intent intent = new Intent(ResetPasswordConfirmation.this, LoginActivity.class);
                startActivity(intent);
                // finish() removes this screen from the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }
        });
    }
}
