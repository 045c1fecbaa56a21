/*
 * Shows a list of point transactions for a period, optionally limited to one category slug, and
 * lets the user move the period backward and forward. onCreate reads the start date, row colour,
 * slug and a reward-only flag from the arguments. onCreateView wires the views, sends the first
 * request through loadHistory, and hooks the previous and next controls; these change weekOffset
 * and weeks, update the title and call loadHistory again. onSuccess parses the JSON array into
 * RewardTransaction rows, sums their points and binds a HistoryAdapter, or shows an empty-state
 * panel whose message and button depend on the slug. The goto button routes to a tab through the
 * host's navigation drawer callbacks.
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

public final class MonthlyHistoryFragment extends Fragment implements RestCallback {
    private RecyclerView monthRecycler;
    private TextView errorText;
    private Context context;
    private TextView weekPointsText;
    private RelativeLayout gotoLayout;
    private TextView defaultText;
    private Button gotoButton;
    HashMap<String, String> requestParams = AppController.getInstance().getHeaders();
    private TextView monthTitle;
    /**
     * Passed to CalendarHelper.getMonthList on each move; starting at 1, the navigation handlers
     * keep it at 1 or above.
     */
    private int weekOffset = 1;

    /**
     * Result of the last getMonthList call; only its first entry is read, for the title and for
     * the date sent in the request.
     */
    private List<CalendarHelper> weeks;
    private CalendarHelper calendarHelper;
    private String backgroundColor;
    private String slug;
    private String selectedDate;
    private boolean isCerraRewardsApp;

    /**
     * Reloads the history for the date it receives, through loadHistory.
     */
    SelectionListener clickHandler = date -> loadHistory(date);

    /**
     * Tapping a history row opens a barcode dialog with that row's barcode, voucher code, reward
     * name and reward image.
     */
    HistoryAdapter.ItemListener barcodeListener = new HistoryAdapter.ItemListener() {
        @Override
        public final void onBarcodeClick(String barcodeUrl, String voucherCode, String rewardName, String rewardImageUrl) {
            BarcodeDialog barcodeDialog = BarcodeDialog.newInstance(barcodeUrl, voucherCode, rewardName, rewardImageUrl);
            barcodeDialog.show(getFragmentManager(), "barcode");
        }
    };

    public MonthlyHistoryFragment() {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // Bundle.getString gives null for a missing key and the boolean falls back to false;
            // slug must still be present, because loadHistory and navigateToSection call methods
            // on it.
            selectedDate = getArguments().getString("selected_date");
            backgroundColor = getArguments().getString("background_color");
            isCerraRewardsApp = getArguments().getBoolean("is_cerra_rewards_app", false);
            slug = getArguments().getString("slug");
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_monthview, viewGroup, false);

        calendarHelper = new CalendarHelper();
        monthRecycler = view.findViewById(R.id.rv_monthly);
        errorText = view.findViewById(R.id.tv_error);
        weekPointsText = view.findViewById(R.id.tv_week_points);
        // On builds whose package name contains that substring, the points total is hidden, though
        // onSuccess still sets its text.
        if (getActivity().getPackageName().contains("ntuc")) {
            weekPointsText.setVisibility(View.GONE);
        }

        gotoLayout = view.findViewById(R.id.relative_goto);
        defaultText = view.findViewById(R.id.tv_default_text);
        monthTitle = view.findViewById(R.id.tv_month);
        // The title starts at offset 1, matching weekOffset's first value, but the first request
        // below uses the selectedDate argument, not this list's date.
        weeks = CalendarHelper.getMonthList(1);
        monthTitle.setText(String.format("%s , %s", weeks.get(0).monthName, weeks.get(0).year));

        LinearLayout preWeekLayout = view.findViewById(R.id.ll_pre_week);
        LinearLayout nextWeekLayout = view.findViewById(R.id.ll_next_week);
        monthRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        loadHistory(selectedDate);

        // The host activity must implement NavigationDrawerCallbacks; otherwise this cast throws
        // ClassCastException.
        NavigationDrawerFragment.NavigationDrawerCallbacks callbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks) context;
        gotoButton = view.findViewById(R.id.btn_goto);
        gotoButton.setOnClickListener(v -> navigateToSection(callbacks, v));

        // A larger offset goes further back in time
        preWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                weekOffset++;
                if (weekOffset == 0) {
                    weekOffset = 1;
                }
                // The period is recomputed for the new offset, and its first entry's date becomes
                // selectedDate, so the title and the request agree; for example, one tap from
                // offset 1 gives offset 2.
                weeks = CalendarHelper.getMonthList(weekOffset);
                monthTitle.setText(String.format("%s , %s", weeks.get(0).monthName, weeks.get(0).year));
                selectedDate = weeks.get(0).date;
                loadHistory(selectedDate);
            }
        });

        nextWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Stepping forward lowers the offset. From offset 1 it would reach 0, so instead
                // it is reset to 1 and nothing is reloaded, which keeps offset 1 as the newest
                // period.
                weekOffset--;
                if (weekOffset > 0) {
                    weeks = CalendarHelper.getMonthList(weekOffset);
                    monthTitle.setText(String.format("%s , %s", weeks.get(0).monthName, weeks.get(0).year));
                    selectedDate = weeks.get(0).date;
                    loadHistory(selectedDate);
                } else {
                    weekOffset = 1;
                }
            }
        });
        return view;
    }

    /**
     * Switches the host to a drawer tab chosen by slug: healthy activities goes to 10, event
     * check-in to 3 and facility check-in to 6, each with 0 as the second argument. Any other slug
     * does nothing. Unlike onSuccess, the healthy activities match here is case-sensitive.
     */
    private void navigateToSection(NavigationDrawerFragment.NavigationDrawerCallbacks callbacks, View view) {
        if (slug.equals(context.getString(R.string.healthy_activities))) {
            callbacks.onTabSelected(10, 0);
        } else if (slug.equals(context.getString(R.string.check_in_events))) {
            callbacks.onTabSelected(3, 0);
        } else if (slug.equals(context.getString(R.string.check_in_events_facilities))) {
            callbacks.onTabSelected(6, 0);
        }
    }

    private void loadHistory(String date) {
        if (AppController.isNetworkAvailable()) {
            String url = "finance/api/transactions/monthly/?";
            // The slug counts only when it is non-blank. For example, slug "s" and date D give
            // "finance/api/transactions/monthly/?category=s&date=D", while a blank slug gives
            // "finance/api/transactions/monthly/?date=D".
            if (slug.trim().equals("")) {
                url = url + "date=" + date;
            } else {
                url = url + "category=" + slug + "&date=" + date;
            }

            // The relative URL and the shared headers go to getHistoryDetails, and this fragment
            // is handed to MyCallback as the RestCallback, tagged HISTORY, the type onSuccess and
            // onFailure act on.
            RestService.getInstance(context).getHistoryDetails(AppController.getInstance().getHeaders(), url,
                    new MyCallback(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.HISTORY));
        } else {
            AppController.getInstance().showDialog((Activity) context, true, context.getString(R.string.error),
                    context.getString(R.string.no_internet_connection));
        }
    }

    @Override
    public final void onFailure(Call call, Throwable throwable, Constants.RequestType requestType) {
        // Only HISTORY failures show a dialog, and its text is the throwable's localized message,
        // which can be null.
        switch (requestType) {
            case HISTORY:
                AppController.getInstance().showDialog((Activity) this.context, true, this.context.getString(R.string.error), throwable.getLocalizedMessage());
            default:
                break;
        }
    }

    @Override
    public final void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {
            case HISTORY:
                // The body is turned back into text and reparsed, so it must be a JSON array at
                // the top level; otherwise JSONException is thrown and caught below.
                String responseStr = response.body().toString();
                // Hiding the panel first means it appears again only when this response is empty
                // and a slug is set.
                gotoLayout.setVisibility(View.GONE);
                try {
                    ArrayList<RewardTransaction> rewardTransactionList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(responseStr);
                    String title;
                    String category;
                    String points;
                    String barcode;
                    JSONObject jsonObject;
                    // When the array is empty, the error text replaces the list and the total of
                    // the month shown before is cleared. With a category slug, the panel shows a
                    // category-specific message and button. Healthy activities is matched ignoring
                    // case; the other slugs are matched exactly.
                    if (jsonArray.length() <= 0) {
                        errorText.setVisibility(View.VISIBLE);
                        monthRecycler.setVisibility(View.GONE);
                        weekPointsText.setText("");
                        if (!slug.trim().equals("")) {
                            gotoLayout.setVisibility(View.VISIBLE);
                            defaultText.setTypeface(null, Typeface.BOLD);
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
                    } else {
                        errorText.setVisibility(View.GONE);
                        monthRecycler.setVisibility(View.VISIBLE);
                        int totalPoints = 0;

                        // Each element must have barcode, points, created, icon, a reason object
                        // with name and category_name, and a context object. A missing key throws
                        // JSONException, which stops the parse partway and leaves the adapter as
                        // it was before this response.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            barcode = jsonObject.getString("barcode");
                            JSONObject reason = jsonObject.getJSONObject("reason");
                            title = reason.getString("name");
                            category = reason.getString("category_name");
                            points = jsonObject.getString("points");
                            // points must parse as an integer. The sum counts every element,
                            // including those the reward-only mode leaves out of the list; for
                            // example, "10", "-5" and "20" give 25.
                            totalPoints += Integer.parseInt(points);
                            String created = jsonObject.getString("created");
                            String icon = jsonObject.getString("icon");
                            JSONObject provider = jsonObject.getJSONObject("context");
                            String providerName = "";

                            String redemptionType = "";
                            if (provider.has("redemption_type")) {
                                redemptionType = provider.getString("redemption_type");
                            }

                            String redemptionCode = "";
                            if (provider.has("redemption_code")) {
                                redemptionCode = provider.getString("redemption_code");
                            }

                            String redemptionCard = "";
                            // The card number is read only for that one redemption type, compared
                            // ignoring case, and only when the context object has it.
                            if (redemptionType.equalsIgnoreCase("qwikcilver") && provider.has("cardnumber")) {
                                redemptionCard = provider.getString("cardnumber");
                            }

                            // The provider name takes the first present key among
                            // facility_location_name, value, event_type and reward_name, and stays
                            // empty when none of them is present.
                            if (provider.has("facility_location_name")) {
                                providerName = provider.getString("facility_location_name");
                            } else if (provider.has("value")) {
                                providerName = provider.getString("value");
                            } else if (provider.has("event_type")) {
                                providerName = provider.getString("event_type");
                            } else if (provider.has("reward_name")) {
                                providerName = provider.getString("reward_name");
                            }

                            // optString returns an empty string for a missing key, so these two
                            // reads never fail the parse.
                            String rewardName = provider.optString("reward_name");
                            String imageUrl = jsonObject.optString("reward_image_url");

                            // The Cerra rewards app lists only reward redemptions
                            if (isCerraRewardsApp) {
                                if (title.equalsIgnoreCase("Reward Redemption")) {
                                    rewardTransactionList.add(new RewardTransaction(title, category, points, created, icon, providerName,
                                            redemptionCode, barcode, redemptionCard, redemptionType, rewardName, imageUrl));
                                }
                            } else {
                                rewardTransactionList.add(new RewardTransaction(title, category, points, created, icon, providerName,
                                        redemptionCode, barcode, redemptionCard, redemptionType, rewardName, imageUrl));
                            }
                        }

                        // title is reused to hold the total text, so a total of 25 becomes "25 "
                        // followed by the pts string.
                        title = String.format("%s %s", String.valueOf(totalPoints), context.getString(R.string.pts));
                        weekPointsText.setText(title);
                        // The list can be empty even when the array is not, if the reward-only
                        // mode filtered every row out; the error text then shows while the total
                        // stays set.
                        if (rewardTransactionList.size() > 0) {
                            errorText.setVisibility(View.GONE);
                            monthRecycler.setVisibility(View.VISIBLE);

                            HistoryAdapter historyAdapter = new HistoryAdapter(context, rewardTransactionList, barcodeListener,
                                    backgroundColor, isCerraRewardsApp);

                            monthRecycler.setAdapter(historyAdapter);
                        } else {
                            errorText.setVisibility(View.VISIBLE);
                            monthRecycler.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the stack trace is printed and no message is shown to the
                    // user.
                    e.printStackTrace();
                }
            default:
        }
    }
}
