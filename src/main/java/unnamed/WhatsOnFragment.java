/*
 * Loads the what's-on feed each time the screen resumes, and again whenever a local
 * "steps_receive_intent" broadcast arrives, then turns the response into a list of sections.
 * onSuccess stores each array under its key in the static cachedResponses map and gathers step
 * values into a "steps" entry. It also saves greeting and logo settings in AppSettings, then sets
 * a WhatsOnAdapter with the section names on the list view. onCreateView also starts
 * MainActivity's fitness client connection for a member who has authorized fitness and not skipped
 * it.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rewardz.knrewards.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;
import utils.DynamicListView;

public final class WhatsOnFragment extends Fragment implements RestCallback {

    public AppSettings prefs;
    DynamicListView listView;
    ArrayList<String> sections = new ArrayList<String>();
    WhatsOnAdapter adapter;
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    /**
     * Static, so the arrays outlive this fragment and are shared by every instance; this fragment
     * puts entries by key and overwrites them on each load.
     */
    public static HashMap<String, JSONArray> cachedResponses = new HashMap<String, JSONArray>();
    /**
     * Step values are written into stepsObject, which is appended here once per step key; this
     * array is cached as "steps" for members.
     */
    private JSONArray stepsArray = new JSONArray();
    JSONObject stepsObject = new JSONObject();
    private String memberId;
    private Context context;
    /**
     * Registered in onResume and removed in onPause, so a broadcast reloads the feed only while
     * the fragment is resumed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadWhatsOn();
        }
    };

    public WhatsOnFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onPause() {
        // The receiver registered in onResume() is removed here, so the two calls must stay
        // paired.
        super.onPause();
        // Unregister receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.whats_on, container, false);

        prefs = new AppSettings(getActivity());
        memberId = prefs.getMemberId();
        listView = (DynamicListView) view.findViewById(R.id.listview);
        String fechDateString = null;
        try {
            fechDateString = sdf.format(new Date());
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(fechDateString));
            c.add(Calendar.DAY_OF_YEAR, 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A member id of "0" or an empty string means no member, and no fitness connection is
        // tried.
        if (!memberId.equals("0") && !memberId.equals("")) {
            if (!AppController.getInstance().isFitnessSkipped()) {
                if (AppController.getInstance().isFitnessAuthorized()) {
                    // If the client exists and is connecting, connect() is called on it again.
                    // Otherwise MainActivity sets up fitness first, and connect() runs only if a
                    // client then exists.
                    if (MainActivity.fitnessClient != null && MainActivity.fitnessClient.isConnecting()) {
                        MainActivity.fitnessClient.connect();
                    } else {
                        MainActivity.getInstance().connectFitness();
                        if (MainActivity.fitnessClient != null)
                            MainActivity.fitnessClient.connect();
                    }
                }
            }

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Register Receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("steps_receive_intent"));
        // Offline, only the alert is shown. loadWhatsOn repeats this check because the broadcast
        // receiver calls it directly.
        if (AppController.isNetworkAvailable()) {
            loadWhatsOn();
        } else {
            AppController.getInstance().showAlert(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    private void loadWhatsOn() {
        if (AppController.isNetworkAvailable()) {
            // The callback is tagged WHATS_ON, the only case that onSuccess handles.
            RestService.getInstance(context).getWhatsHappening(AppController.getInstance().getHeaders(), new MyCallback<>(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.WHATS_ON));
        } else {
            AppController.getInstance().showAlert(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onFailure(Call call, Throwable er, Constants.RequestType requestType) {
        String error = er.getLocalizedMessage();
        // The cast to Activity requires the fragment to be attached to an Activity.
        AppController.getInstance().showAlert((Activity) context, true, getString(R.string.error), error);
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {
            case WHATS_ON:
                // The body must parse as a JSON object; otherwise the constructor throws, the
                // catch only logs it, and the list is left unchanged.
                String body = response.body().toString();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // show_greetings is saved before the keys are walked, so it is already stored
                    // when isGreetingsEnabled is read below.
                    if (jsonObject.has("show_greetings")) {
                        prefs.setShowGreetings(jsonObject.getInt("show_greetings"));
                    }

                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // show_greetings and badge_counter are not cached; every other key falls
                        // into one of the cases below.
                        if (!key.equals("show_greetings") && !key.equals("badge_counter")) {

                            // The single greetings object is wrapped in a one-element array, so it
                            // is cached in the same form as the other sections, and only when
                            // greetings are enabled.
                            if (key.equals("greetings")) {
                                if (prefs.isGreetingsEnabled()) {
                                    JSONObject jobj = jsonObject.getJSONObject("greetings");
                                    JSONArray array = new JSONArray();
                                    array.put(jobj);
                                    cachedResponses.put(key, array);
                                }
                            } else if (key.equalsIgnoreCase("average_steps") || key.equalsIgnoreCase("daily_steps") || key.equalsIgnoreCase("step_tracker")) {
                                stepsObject.put(key, jsonObject.getString(key));
                                stepsArray.put(stepsObject);
                            } else if (key.equals("step_activity_limit") || key.equals("organization_details")) {
                                if (key.equals("organization_details")) {
                                    prefs.setOrganizationLogo(jsonObject.getJSONObject(key).getString("logo"));
                                }
                            } else {
                                // Any other key must hold an array. getJSONArray throws
                                // JSONException otherwise, which stops the walk and skips the list
                                // setup below.
                                JSONArray array = jsonObject.getJSONArray(key);

                                cachedResponses.put(key, array);
                            }
                        }

                    }
                    // Only members get the steps entry, which matches the steps section added
                    // below.
                    if (!memberId.equals("0") && !memberId.trim().equals("")) {
                        cachedResponses.put("steps", stepsArray);
                    }
                    // The response can arrive after the fragment is detached; the cache is then
                    // still updated, but the views are left alone.
                    if (getActivity() != null) {
                        // Sections are rebuilt on each load. Example: member "42" with greetings
                        // enabled gives steps, events, announcements, greetings; with no member
                        // and greetings off, only events and announcements.
                        sections.clear();
                        if (!memberId.equals("0") && !memberId.trim().equals("")) {
                            sections.add("steps");
                        }
                        sections.add("events");
                        sections.add("announcements");
                        if (prefs.isGreetingsEnabled()) {
                            sections.add("greetings");
                        }
                        adapter = new WhatsOnAdapter(context, sections);
                        listView.setItemsInList(sections);

                        listView.setAdapter(adapter);
                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
