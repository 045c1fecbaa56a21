/*
 * Shows the get-rewards onboarding page and records stage "one" in AppSettings when its view is
 * created. Tapping get started records stage "two", opens LoginActivity and finishes the host
 * activity, so Back does not return to this page.
 */
package unnamed;

import activity.userprofile.LoginActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rewardz.knrewards.R;

public final class GetRewardFragment extends Fragment {
	
	String stage= "one";
	AppSettings rewardPrefs;
	Button getStartedButton;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 	View getRewardsLayout = inflater.inflate(R.layout.getreward, container, false);
	 	
	 	TextView welcomeText = (TextView)getRewardsLayout.findViewById(R.id.rewardztext);
	 	String packageName = getActivity().getPackageName();
	 	
	 	// For three fixed package names the welcome text is replaced with the merchant-partner
	 	// discount string; every other package keeps the layout's own text.
	 	if(packageName.equals("com.root.cerra_rewards") || packageName.equals("com.root.isc2.member.perks") || packageName.equals("com.root.dhl.uae")){
        	welcomeText.setText(R.string.redeem_discount_at_merchant_partner);
	 	}
	 	rewardPrefs = new AppSettings(getActivity());
	 	rewardPrefs.saveStage(stage);
	 	getStartedButton =(Button)getRewardsLayout.findViewById(R.id.get_started);
     	
	 	getStartedButton.setOnClickListener(new View.OnClickListener() {			
	 		@Override
	 		public void onClick(View v) {
	 			stage = "two";
	 			rewardPrefs.saveStage(stage);
	 			Intent loginIntent=new Intent(getActivity(),LoginActivity.class);
	 			startActivity(loginIntent);
		        getActivity().finish();
	 		}
	 	});
	 	return getRewardsLayout;
	 }
	 
}
