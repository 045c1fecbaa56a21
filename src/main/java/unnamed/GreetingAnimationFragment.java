/*
 * Inflates the greeting-animation layout and returns it unattached; the fragment adds no behaviour
 * of its own, so all content comes from that layout.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rewardz.knrewards.R;

public final class GreetingAnimationFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.greetinganimation, viewGroup, false);
        return view;
    }

}
