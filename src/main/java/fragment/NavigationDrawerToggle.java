/*
 * Ties the drawer's open and close events to the hosting screen. Each event first runs the base
 * toggle's handling, then, while the navigation fragment is attached, asks its activity to rebuild
 * the options menu. Opening also sets the window's soft input mode and hides the keyboard.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.support.v4.app.ActionBarDrawerToggle;

import com.rewardz.knrewards.R;

/**
 * Drawer toggle that also refreshes the host's options menu when the drawer opens or closes.
 */
public final class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final fragment.NavigationDrawerFragment navigationFragment;

    /**
     * Passes the drawer icon and the open and close description strings to the base toggle.
     */
    public NavigationDrawerToggle(fragment.NavigationDrawerFragment fragment, Activity activity, DrawerLayout layout) {
        super(activity, layout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.navigationFragment = fragment;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // getActivity() is used only while the fragment is added, since only then does it have an
        // activity.
        if(!this.navigationFragment.isAdded()) {
        } else {
            this.navigationFragment.getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        this.navigationFragment.getActivity().getWindow().setSoftInputMode(3);
        if(!this.navigationFragment.isAdded()) {
        }
        else {
            InputMethodManager inputMethodManager = (InputMethodManager)this.navigationFragment.getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = this.navigationFragment.getActivity().getCurrentFocus();
            // Hiding the keyboard needs a focused view's window token. With no focus, only the
            // menu is refreshed.
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
            }
            this.navigationFragment.getActivity().supportInvalidateOptionsMenu();
        }
    }
}
