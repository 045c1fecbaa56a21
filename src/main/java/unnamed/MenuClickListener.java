package unnamed;

import activity.userprofile.MainActivity;

import android.view.View;

/**
 * Click listener for the menu panel.
 */
final class MenuClickListener implements View.OnClickListener {

    /**
     * One shared instance; onClick opens the side drawer through MainActivity.
     */
    static final MenuClickListener INSTANCE = new MenuClickListener();

    @Override
    public void onClick(View v) {
        MainActivity.getInstance().openDrawer();
    }
    
}
