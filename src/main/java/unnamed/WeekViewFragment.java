/*
 * Shows one week of point transactions at a time from the weekly transactions endpoint, optionally
 * filtered by a category slug taken from the arguments. onCreateView wires the views, loads the
 * week for the selected date, and lets the user step back through earlier weeks and forward again
 * up to the current one. Each step calls loadWeek, whose response comes back through onSuccess as
 * a HISTORY request. onSuccess either fills the list with a HistoryAdapter and a points total, or
 * shows a category-specific message with a button that navigateToCategory uses to switch the
 * host's tab.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

/**
 * Fragment showing the earned points history week by week
 */
public final class WeekViewFragment extends Fragment implements RestCallback {

    private TextView monthText, weekPointsText, errorText, defaultText;
    private RecyclerView weekList;
    private Button gotoButton;
    private RelativeLayout gotoLayout;
    private CalendarHelper weekHelper;
    private List<CalendarHelper> weeks;
    /**
     * Week position: -1 stands for the current week, which getWeek(0) returns, and each earlier
     * week lowers it by one; every lookup passes weekOffset + 1 to getWeek.
     */
    private int weekOffset = -1;
    private String selectedDate, slug, backgroundColor;
    private boolean isCerraRewardsApp;
    private Context context;
    /**
     * Headers are read from AppController once, when the fragment is constructed, and reused by
     * every weekly request.
     */
    private HashMap<String, String> headers = AppController.getInstance().getHeaders();
    /**
     * Reloads the list for a date string; it does not change weekOffset or the month label.
     */
    SelectionListener dateListener = (date) -> loadWeek(date);
    /**
     * Handed to each HistoryAdapter; a barcode tap opens BarcodeDialog in the child fragment
     * manager under the tag "barcode".
     */
    HistoryAdapter.ItemListener barcodeClickListener = new HistoryAdapter.ItemListener() {
        @Override
        public void onBarcodeClick(String barcodeUrl, String voucherCode, String rewardName, String rewardImageUrl) {
            BarcodeDialog.newInstance(barcodeUrl, voucherCode, rewardName, rewardImageUrl).show(getChildFragmentManager(), "barcode");
        }
    };

    public WeekViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, slug stays null. loadWeek, navigateToCategory and onSuccess all call
        // methods on slug, so slug must be supplied.
        if (getArguments() != null) {
            selectedDate = getArguments().getString("selected_date");
            backgroundColor = getArguments().getString("background_color");
            isCerraRewardsApp = getArguments().getBoolean("is_cerra_rewards_app", false);
            slug = getArguments().getString("slug");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for string lookups, the REST client and alerts; alerts cast it to Activity, so the
        // host must be an Activity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_weekview, container, false);
        weekHelper = new CalendarHelper();
        weekList = (RecyclerView) view.findViewById(R.id.rv_weekly);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        weekPointsText = (TextView) view.findViewById(R.id.tv_week_points);
        // The weekly total is hidden when the package name contains "ntuc"; onSuccess still sets
        // its text.
        if (getActivity().getPackageName().contains("ntuc")) {
            weekPointsText.setVisibility(View.GONE);
        }
        gotoLayout = (RelativeLayout) view.findViewById(R.id.relative_goto);
        defaultText = (TextView) view.findViewById(R.id.tv_default_text);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        // The month label starts from the helper's week 0, which matches weekOffset's starting
        // value of -1.
        weeks = CalendarHelper.getWeek(0);
        monthText.setText(weeks.get(0).monthLabel);

        LinearLayout preWeek = (LinearLayout) view.findViewById(R.id.ll_pre_week);
        LinearLayout nextWeek = (LinearLayout) view.findViewById(R.id.ll_next_week);
        weekList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The first load uses the date from the arguments, not the week computed above.
        loadWeek(selectedDate);
        // The cast throws ClassCastException unless the host implements NavigationDrawerCallbacks.
        final NavigationDrawerFragment.NavigationDrawerCallbacks callbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks) context;
        gotoButton = (Button) view.findViewById(R.id.btn_goto);
        gotoButton.setOnClickListener(view1 -> navigateToCategory(callbacks, view1));

        preWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one week back. Example: from -1 it becomes -2, getWeek(-1) is read, and
                // the date of its first entry becomes selectedDate and is requested.
                weekOffset--;
                if (weekOffset == 0) {
                    weekOffset = -1;
                }
                weeks = weekHelper.getWeek(weekOffset + 1);
                monthText.setText(weeks.get(0).monthLabel);
                selectedDate = weeks.get(0).date;
                loadWeek(selectedDate);
            }
        });

        nextWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward but never past the current week. Example: from -3 it becomes -2
                // and getWeek(-1) is loaded. From -1 it would reach 0, so it is set back to -1 and
                // nothing is loaded.
                weekOffset++;
                if (weekOffset < 0) {
                    weeks = weekHelper.getWeek(weekOffset + 1);
                    monthText.setText(weeks.get(0).monthLabel);
                    selectedDate = weeks.get(0).date;
                    loadWeek(selectedDate);
                } else {
                    weekOffset = -1;
                }

            }
        });
        return view;
    }

    /**
     * Maps the category slug to a tab index in the host drawer (10, 3 or 6, each with 0 as the
     * second argument); any other slug leaves the tab unchanged.
     */
    private void navigateToCategory(NavigationDrawerFragment.NavigationDrawerCallbacks callbacks, View view) {
        if (slug.equals(context.getString(R.string.healthy_activities))) {
            callbacks.onTabSelected(10, 0);
        } else if (slug.equals(context.getString(R.string.check_in_events))) {
            callbacks.onTabSelected(3, 0);
        } else if (slug.equals(context.getString(R.string.check_in_events_facilities))) {
            callbacks.onTabSelected(6, 0);
        }
    }

    /**
     * Requests one week of transactions for the given date. A blank slug leaves out the category
     * filter; slug "abc" with date "d" gives finance/api/transactions/weekly/?category=abc&date=d.
     * The callback is tagged HISTORY, so the response reaches that case in onSuccess. Offline,
     * only an alert is shown and the current list stays as it is.
     */
    private void loadWeek(String date) {
        if (AppController.isNetworkAvailable()) {
            String param = "";
            if (slug.trim().equals("")) {
                param = "finance/api/transactions/weekly/?date=" + date;
            } else {
                param = "finance/api/transactions/weekly/?category=" + slug + "&date=" + date;
            }
            RestService.getInstance(context).getHistoryDetails(headers, param, new MyCallback<>(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.HISTORY));
        } else {
            AppController.getInstance().showAlert((Activity) context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // Shows the throwable's localized message; the list and its visibility stay as they were
        // for the previous week.
        AppController.getInstance().showAlert((Activity) context, true, context.getString(R.string.error), t.getLocalizedMessage());
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {
            case HISTORY:
                // The body must parse as a JSON array of transactions; anything else makes the
                // JSONArray constructor throw, and the catch below only logs it.
                String body = response.body().toString();
                // The goto panel is hidden first, so it appears only for an empty week that has a
                // category slug.
                gotoLayout.setVisibility(View.GONE);
                try {
                    JSONObject object;
                    ArrayList<RewardTransaction> rewardTransactionList = new ArrayList<>();
                    JSONArray array = new JSONArray(body);
                    if (array.length() > 0) {
                        errorText.setVisibility(View.GONE);
                        weekList.setVisibility(View.VISIBLE);
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        weekList.setVisibility(View.GONE);
                        // With a blank slug, only the error text is shown.
                        if (!slug.trim().equals("")) {
                            gotoLayout.setVisibility(View.VISIBLE);
                            defaultText.setTypeface(null, Typeface.BOLD);
                            // The healthy-activities slug is matched ignoring case and the others
                            // exactly; employee rewards and unknown slugs hide the button.
                            if (slug.equalsIgnoreCase(context.getString(R.string.healthy_activities))) {
                                defaultText.setText(R.string.no_data_in_health_activity);
                                gotoButton.setText(R.string.connect);
                            } else if (slug.equals(context.getString(R.string.corporate_program))) {
                                defaultText.setText(R.string.no_data_in_program);
                                gotoButton.setVisibility(View.GONE);
                            } else if (slug.equals(context.getString(R.string.check_in_events))) {
                                defaultText.setText(R.string.havent_checked_any_event);
                                gotoButton.setText(getString(R.string.event_check_in));
                                gotoButton.setBackgroundResource(R.drawable.viewall);
                            } else if (slug.equals(context.getString(R.string.check_in_events_facilities))) {
                                defaultText.setText(R.string.havent_checked_any_facility_event);
                                gotoButton.setText(R.string.event_check_in);
                                gotoButton.setBackgroundResource(R.drawable.viewall);
                            } else if (slug.equals(context.getString(R.string.employee_rewards))) {
                                gotoButton.setVisibility(View.GONE);
                            } else {
                                gotoButton.setVisibility(View.GONE);
                            }
                        }
                        // The total of the week shown before is cleared. This break leaves the
                        // switch, so the list adapter below is not updated.
                        weekPointsText.setText("");
                        break;
                    }
                    // Sums points over every returned row, including rows that the Cerra filter
                    // below leaves out of the list. Each points value must be whole-number text,
                    // because Integer.parseInt throws NumberFormatException on anything else.
                    int totalPoints = 0;
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);
                        // barcode, reason with its name and category_name, points, created, icon
                        // and context are required. A missing one throws JSONException, which
                        // skips the total and the adapter for the whole week.
                        String barcode = object.getString("barcode");
                        JSONObject reasonObject = object.getJSONObject("reason");
                        String reason = reasonObject.getString("name");
                        String category = reasonObject.getString("category_name");
                        String points = object.getString("points");
                        totalPoints = totalPoints + Integer.parseInt(points);
                        String date = object.getString("created");
                        String icon = object.getString("icon");
                        JSONObject subObject = object.getJSONObject("context");
                        String redemptionType = "", redemptionCode = "", cardNumber = "";
                        if (subObject.has("redemption_type")) {
                            redemptionType = subObject.getString("redemption_type");
                        }
                        if (subObject.has("redemption_code")) {
                            redemptionCode = subObject.getString("redemption_code");
                        }
                        // A card number is read only for the qwikcilver redemption type, matched
                        // ignoring case.
                        if (redemptionType.equalsIgnoreCase("qwikcilver")) {
                            if (subObject.has("cardnumber")) {
                                cardNumber = subObject.getString("cardnumber");
                            }
                        }
                        String value = "";
                        // The display value comes from the first key present, in this order:
                        // facility_location_name, value, event_type, reward_name. With none of
                        // them it stays empty.
                        if (subObject.has("facility_location_name")) {
                            value = subObject.getString("facility_location_name");
                        } else if (subObject.has("value")) {
                            value = subObject.getString("value");
                        } else if (subObject.has("event_type")) {
                            value = subObject.getString("event_type");
                        } else if (subObject.has("reward_name")) {
                            value = subObject.getString("reward_name");
                        }

                        // optString gives an empty string for a missing key, so these two do not
                        // fail the parse.
                        String rewardName = subObject.optString("reward_name");
                        String rewardImageUrl = object.optString("reward_image_url");

                        // The Cerra build lists only rows whose reason is "Reward Redemption", in
                        // any case. Example: rows of 50 and 20 points where only the 20 is a
                        // redemption show one row and a total of 70 pts.
                        if (isCerraRewardsApp) {
                            if (reason.equalsIgnoreCase("Reward Redemption")) {
                                rewardTransactionList.add(new RewardTransaction(reason, category, points, date, icon, value, redemptionCode, barcode, cardNumber, redemptionType, rewardName, rewardImageUrl));
                            }
                        } else {
                            rewardTransactionList.add(new RewardTransaction(reason, category, points, date, icon, value, redemptionCode, barcode, cardNumber, redemptionType, rewardName, rewardImageUrl));
                        }
                    }
                    weekPointsText.setText(String.format("%s %s", String.valueOf(totalPoints), context.getString(R.string.pts)));
                    // An empty list here comes only from the Cerra filter, since an empty array
                    // already left the switch; the error text is shown, but the total is still
                    // set.
                    if (rewardTransactionList.size() > 0) {
                        errorText.setVisibility(View.GONE);
                        weekList.setVisibility(View.VISIBLE);
                        weekList.setAdapter(new HistoryAdapter(context, rewardTransactionList, barcodeClickListener, backgroundColor, isCerraRewardsApp));
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        weekList.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
