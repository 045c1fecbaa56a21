/*
 * Base fragment that stores its host as a protected Activity field when attached, for subclasses
 * to use.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public
class BaseFragment2 extends Fragment {

    /**
     * Null until onAttach receives an Activity context.
     */
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only assign if context is an Activity or FragmentActivity
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }
}
