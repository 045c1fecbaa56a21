/*
 * Base fragment that gives subclasses empty default labels and a lookup cache for views inside its
 * layout.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;

public class BaseFragment extends Fragment {
    /**
     * Maps a boxed view id to the view found for it; it is created on first use and emptied in
     * onDestroyView so views from a destroyed layout are not returned.
     */
    private HashMap viewCache;

    public String getToolbarTitle() {
        return "";
    }

    public String getSubtitle() {
        return "";
    }

    /**
     * Returns null without caching while no layout exists; on a miss the findViewById result is
     * cached, even when it is null.
     */
    public View findViewCached(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View result = (View) viewCache.get(viewId);
        if (result == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            result = view.findViewById(viewId);
            viewCache.put(viewId, result);
        }

        return result;
    }

    public String getName() {
        return "";
    }

    public String getAnalyticsName() {
        return "";
    }

    public String getFooterText() {
        return "";
    }

    public String getEmptyMessage() {
        return "";
    }

    public String getErrorMessage() {
        return "";
    }

    public String getActionLabel() {
        return "";
    }

    public String getHint() {
        return "";
    }

    /**
     * Returns -1 to mean no default position.
     */
    public int getDefaultPosition() {
        return -1;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
