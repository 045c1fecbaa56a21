package unnamed;

import activity.history.FeedBackSupport;
import activity.userprofile.ChangePassword;
import activity.userprofile.MainActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rewardz.knrewards.R;

/**
 * The drawer's Settings screen: change the password (the change-password screen opened from
 * within the app, so Back returns here) and the support contacts.
 */
public final class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // A blank theme colour keeps the layout's title bar colour.
        String themeColor = new AppSettings(getActivity()).getThemeColor();
        if (!themeColor.trim().equals("")) {
            ((RelativeLayout) view.findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(themeColor));
        }
        ((LinearLayout) view.findViewById(R.id.menupanel)).setOnClickListener(v -> MainActivity.getInstance().openDrawer());
        view.findViewById(R.id.ll_change_password).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ChangePassword.class);
            intent.putExtra("changing_within_app", true);
            startActivity(intent);
        });
        view.findViewById(R.id.ll_support).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), FeedBackSupport.class)));
        return view;
    }
}
