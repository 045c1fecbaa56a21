/*
 * A centred, lightly dimmed loading dialog with an animated spinner and an optional message,
 * obtainable only through the static show factory since both constructors are private. show
 * applies the ProgressHUD theme and progress_hud layout, hides the message view for null or empty
 * text, applies the cancel settings and displays the dialog. The spinner animation is started from
 * onWindowFocusChanged rather than in show, once the window exists.
 */
package retrofit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

public class ProgressHUD extends Dialog {

    private ProgressHUD(Context context) {
        super(context);
    }

    private ProgressHUD(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener)
    {

        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud);
        // The message view is hidden rather than left blank when there is no text; setMessage can
        // make it visible again later.
        if (message == null || message.length() == 0)
        {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        }
        else
        {
            TextView txt = dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 0.2 darkens what lies behind the dialog lightly; 0 would leave it undimmed and 1 fully
        // dark.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        if (!dialog.isShowing())
            dialog.show();
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Runs on every focus change, gained or lost; the spinner's background must be an
        // AnimationDrawable or the cast throws.
        ImageView imageView =  findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    /**
     * Null or empty text is ignored, leaving the current text and visibility; otherwise the
     * message view is shown again, even if show hid it.
     */
    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt =  findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }
}
