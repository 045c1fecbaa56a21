/*
 * Shows a fixed layout and adds no behaviour of its own.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rewardz.knrewards.R;

public final class BeFitAndHealthyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to its root.
        View view = inflater.inflate(R.layout.befitandhealthy, null);
        return view;
    }
}
