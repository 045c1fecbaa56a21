/*
 * Shows the "point" reward categories fetched from the REST service and opens the eligible-rewards
 * screen for a tapped category or for typed search text. onCreateView themes the header, wires the
 * search box's Enter key, the go button and list taps, then requests the categories. onSuccess
 * parses the JSON array into the shared rewards list and binds it through RewardAdapter. The click
 * handler reads that same list by position. The tap path and both search paths all end in
 * openRewards, which checks the network before building the Intent.
 */
package unnamed;

import activity.rewardz.EligibleRewardzActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

public final class PointRewardsFragment extends Fragment implements View.OnKeyListener, RestCallback {

	private Context context;

	private ListView rewardsList;
	private EditText searchBox;
	/**
	 * Replaced wholesale by each REWARDS response; onRewardClick indexes it by list position, so
	 * it must match what the adapter shows.
	 */
	private ArrayList<RewardItem> rewards = new ArrayList<RewardItem>();

	private AppSettings prefs;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// Created here because onCreateView, which runs after onAttach, reads the theme colour
		// from it.
		this.prefs = new AppSettings(this.context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_point_rewards,
				container, false);

		String bgColor = prefs.getThemeColor();
		// A blank theme colour keeps the layout's own header colour; any other value goes to
		// Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
		if (!bgColor.trim().equals("")) {
			RelativeLayout header = (RelativeLayout) rootView
					.findViewById(R.id.header);
			header.setBackgroundColor(Color.parseColor(bgColor));
			header.setAlpha(0.8f);
		}

		rewardsList = (ListView) rootView.findViewById(R.id.lv_rewards);

		searchBox = (EditText) rootView.findViewById(R.id.search_query);
		searchBox.setOnKeyListener(this);
		searchBox.setText("");

		ImageView goBtn = (ImageView) rootView.findViewById(R.id.go);
		goBtn.setOnClickListener(this::onGoClick);

		// Without a network the categories are never requested, so the list stays empty and taps
		// on it do nothing.
		if (AppController.isNetworkAvailable()) {
			HashMap<String, String> headers = AppController.getInstance().getHeaders();
			RestService restService = RestService.getInstance(context);

			// The REWARDS tag on the callback is the value onSuccess switches on to parse the
			// response.
			restService.getRewardCategories(headers, "point", new MyCallback<>(
					context, this, true, context.getString(R.string.loading_data),
					Constants.RequestType.REWARDS));
		} else {
			AppController.showAlert(getActivity(), true,
					getString(R.string.error),
					getString(R.string.no_internet_connection));
		}

		rewardsList.setOnItemClickListener(this::onRewardClick);

		return rootView;
	}

	private void onGoClick(View v) {
		if (searchBox.getText().toString().isEmpty()
				|| searchBox.getText().toString().equals("")) {
			AppController.showAlert(getActivity(), true,
					getString(R.string.error),
					getString(R.string.please_input_some_text));
		} else {
			// A search sends empty slug, category and JSON; openRewards then adds the trimmed
			// search text as the query extra.
			openRewards("", "", true, "");
		}
	}

	private void onRewardClick(AdapterView<?> parent, View view, int position,
							   long id) {
		// Guards taps made before any categories have loaded.
		if (rewards.size() > 0) {
			String category = rewards.get(position).name;
			openRewards(rewards.get(position).slug, category, false,
					rewards.get(position).json);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (searchBox != null) {
			searchBox.setText("");
		}
	}

	/**
	 * The "type" extra is always "point", and "query" is added only for searches, so the next
	 * screen must read either the category extras or the query.
	 */
	private void openRewards(String slug, String category, boolean isSearched,
							 String categoryJson) {
		if (AppController.isNetworkAvailable()) {
			Intent intent = new Intent(getActivity(),
					EligibleRewardzActivity.class);
			intent.putExtra("jsonobject_for_selected_item",
					categoryJson);
			intent.putExtra("category_type", slug);
			intent.putExtra("category", category);
			intent.putExtra("issearched", isSearched);
			intent.putExtra("type", "point");
			if (isSearched) {
				intent.putExtra("query", searchBox.getText()
						.toString().trim());
			}
			context.startActivity(intent);

		} else {
			AppController.showAlert(getActivity(), true,
					getString(R.string.error),
					getString(R.string.no_internet_connection));
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of an Enter press opens the screen, so one press does not start
		// it twice; returning false leaves the key to the EditText as well.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			openRewards("", "", true, "");
		}
		return false;
	}

	@Override
	public void onFailure(Call call, Throwable error, Constants.RequestType requestType) {
		String res = error.getLocalizedMessage();

		AppController.showAlert(context, true,
				getString(R.string.error), res);
	}

	@Override
	public void onSuccess(Response response, Constants.RequestType requestType) {
		switch (requestType) {
			case REWARDS:
				// Each array element must have name, slug, display_img_url and icon. A missing key
				// throws JSONException and ends the loop, but the items parsed before it stay in
				// the list.
				String result = response.body().toString();

				try {
					JSONArray jsonArray = new JSONArray(result);
					rewards = new ArrayList<RewardItem>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String name = jsonObject.getString("name");
						String slug = jsonObject.getString("slug");
						String imageUrl = jsonObject
								.getString("display_img_url");
						String icon = jsonObject.getString("icon");
						RewardItem item = new RewardItem(imageUrl, name,
								icon, slug, jsonObject.toString());
						rewards.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// When nothing parsed, the adapter is not replaced and the screen keeps whatever
				// it showed before.
				if (rewards.size() > 0) {
					RewardAdapter rewardAdapter = new RewardAdapter(context,
							rewards);
					rewardsList.setAdapter(rewardAdapter);
				}
		}
	}
}
