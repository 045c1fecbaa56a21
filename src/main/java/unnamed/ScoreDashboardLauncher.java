package unnamed;

import android.app.Activity;

/**
 * The score dashboard that the drawer's app icon opens in the com.root.skordbs build only. That
 * branch can't run in this build, so there is no dashboard to open and launch does nothing.
 */
public final class ScoreDashboardLauncher {

    private ScoreDashboardLauncher() {
    }

    public static void launch(Activity activity, AppSettings settings) {
    }
}
