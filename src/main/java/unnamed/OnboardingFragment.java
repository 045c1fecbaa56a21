/*
 * Shows one full-view image whose drawable id the caller must put in the public imageResId field
 * before the view is created.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rewardz.knrewards.R;

public final class OnboardingFragment extends Fragment {

    private ImageView imageView;
    public Integer imageResId;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onbording, container, false);
        imageView = view.findViewById(R.id.iv_swipe_screen);
        // imageResId is unboxed to int here, so a null value throws NullPointerException.
        imageView.setImageResource(imageResId);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
