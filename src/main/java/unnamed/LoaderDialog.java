package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.rewardz.knrewards.R;

public
final class LoaderDialog {
    /**
     * Static, so only the latest dialog is tracked. Each show call dismisses the one still showing
     * and replaces the reference.
     */
    public static Dialog progressDialog;

    public static void show(Context context) {
        hide();
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.loader);
        // context must be an Activity, or the cast throws ClassCastException. The dialog is not
        // shown while that activity is finishing.
        if (!((Activity) context).isFinishing()) {
            progressDialog.show();
        }
    }

    // function to dismiss progressBar
    public static void hide() {
        // Does nothing when show was never called or the dialog is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.hide();
        }
    }
}
