package fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import unnamed.DrawerToggle;

/**
 * Drawer toggle that also refreshes the host's options menu when the drawer opens or closes.
 */
public final class NavigationDrawerFragment$2 extends DrawerToggle {
    final fragment.NavigationDrawerFragment navigationFragment;

    public NavigationDrawerFragment$2(fragment.NavigationDrawerFragment fragment, Activity activity, DrawerLayout layout) {
        super(activity, layout);
        this.navigationFragment = fragment;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        if(!this.navigationFragment.o()) {
        } else {
            this.navigationFragment.l().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        this.navigationFragment.l().getWindow().setSoftInputMode(3);
        if(!this.navigationFragment.o()) {
        }
        else {
            InputMethodManager inputMethodManager = (InputMethodManager)this.navigationFragment.l().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = this.navigationFragment.l().getCurrentFocus();
            // Hiding the keyboard needs a focused view's window token. With no focus, only the
            // menu is refreshed.
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
            }
            this.navigationFragment.l().supportInvalidateOptionsMenu();
        }
    }
}
