/*
 * Fills the latest-info page's heading and message according to the running app's package name.
 * One exact package name gets its own string resources, any name containing a fixed substring gets
 * hard-coded English text, and every other package gets the default string resources.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

public final class LatestInfoFragment extends Fragment {
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 	View getLatestInfoLayout = inflater.inflate(R.layout.getthelatestinfo, container, false);
	 	
	 	TextView messageText = (TextView) getLatestInfoLayout.findViewById(R.id.tv_message);
     	TextView welcomeText = (TextView) getLatestInfoLayout.findViewById(R.id.greetingtext);
     	
     	String packageName = getActivity().getPackageName();
     	
     	if(packageName.equals("com.root.astellas")){
     		messageText.setText(R.string.astellas_reward_program);
     		welcomeText.setText(R.string.welcome_to_astellas_rewards);
     	} else if(packageName.contains("isc2")) {
     		welcomeText.setText("Get the latest info");
		 	messageText.setText("Get real-time updates on what\u2019s going in Example Society and see upcoming events and CPE opportunities");
     	}
        else{
        	welcomeText.setText(R.string.get_the_latest_info);
		 	messageText.setText(R.string.get_real_time_update);
     	}
       
	 	return getLatestInfoLayout;
	 }
}
