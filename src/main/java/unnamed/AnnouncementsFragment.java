/*
 * Shows announcements for a chosen month or week, fetched from the server and listed under date
 * headers. The month list and month tab go through selectDate, which stores the month's week
 * ranges and requests monthly data. The week tab and arrows build a seven-day strip and request
 * weekly data. loadAnnouncements records the requested mode in isMonthly, and onSuccess reads that
 * flag, along with monthWeeks or dateRange, to split the parsed list into sections. A failed
 * request or a missing connection shows an alert dialog on the host activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import dev.dworks.libs.astickyheader.SimpleSectionedListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
import utils.SpanningLinearLayoutManager;

/**
 * Implements RestCallback so each request started in loadAnnouncements reports back through
 * onSuccess or onFailure with its request type.
 */
public final class AnnouncementsFragment extends Fragment implements RestCallback {
    /**
     * Formats today's date for the monthly request made when the month list is set up.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private Context context;
    private TextView monthTab, weekTab, currentMonthView, errorView;
    private RecyclerView weekRecycler, monthRecycler;
    private LinearLayout weekLayout;
    private ImageView leftArrow, rightArrow;
    /**
     * Counts weeks away from the current one: the week tab resets it to 0 and each arrow moves it
     * by one, and it is passed to CalendarHelper.getWeek.
     */
    private int weekOffset = 0;
    /**
     * Holds the week ranges of the month last chosen through selectDate; onSuccess walks them from
     * last to first to build the monthly headers.
     */
    private ArrayList<CalendarHelper> monthWeeks;
    /**
     * Holds the mode of the most recent request, set by loadAnnouncements; onSuccess groups a
     * response by whichever mode was asked for last.
     */
    private boolean isMonthly = false;
    /**
     * Serves as the single header for weekly results, built from the first and seventh days of the
     * shown week.
     */
    private String dateRange;
    private ListView listView;
    private ArrayList<Event> announcements;
    /**
     * Parses each announcement's start value, which must be a date and a time joined by a T; only
     * the day and month are used afterwards.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    private ArrayList<SimpleSectionedListAdapter.Section> sections;
    /**
     * Called by the month adapter with a date string; it retitles the month label, then reloads in
     * monthly mode.
     */
    SelectionListener dateSelectListener = new SelectionListener() {
        @Override
        public void onSelected(String date) {
            currentMonthView.setText(new CalendarHelper().getMonthTitle(date));
            selectDate(date);
        }
    };

    public AnnouncementsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the views, requests and dialogs created later; the dialogs cast it to Activity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.rewardz.knrewards.R.layout.fragment_event, container, false);
        listView = (ListView) view.findViewById(com.rewardz.knrewards.R.id.list);
        errorView = (TextView) view.findViewById(com.rewardz.knrewards.R.id.tv_error);
        monthTab = (TextView) view.findViewById(com.rewardz.knrewards.R.id.tv_month);
        weekTab = (TextView) view.findViewById(com.rewardz.knrewards.R.id.tv_week);
        currentMonthView = (TextView) view.findViewById(com.rewardz.knrewards.R.id.tv_current_month);
        monthRecycler = (RecyclerView) view.findViewById(com.rewardz.knrewards.R.id.rv_months);
        weekRecycler = (RecyclerView) view.findViewById(com.rewardz.knrewards.R.id.rv_weeks);
        weekLayout = (LinearLayout) view.findViewById(com.rewardz.knrewards.R.id.ll_week_view);
        leftArrow = (ImageView) view.findViewById(com.rewardz.knrewards.R.id.iv_left_arrow);
        rightArrow = (ImageView) view.findViewById(com.rewardz.knrewards.R.id.iv_right_arrow);

        // The month list starts on today's month, and setupMonthList requests its announcements at
        // once, so creating the view starts a network call.
        currentMonthView.setText(new CalendarHelper().getCurrentMonthTitle());
        setupMonthList();

        weekTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to weeks always returns to the current week.
                weekOffset = 0;
                monthTab.setTextColor(Color.parseColor("#000000"));
                monthTab.setBackgroundColor(Color.TRANSPARENT);
                weekTab.setTextColor(Color.parseColor("#000000"));
                weekTab.setBackgroundResource(com.rewardz.knrewards.R.drawable.viewall);
                monthRecycler.setVisibility(View.GONE);
                weekLayout.setVisibility(View.VISIBLE);

                // Indexes 0 and 6 are read below, so getWeek must return at least seven days.
                final ArrayList<CalendarHelper> week = new CalendarHelper().getWeek(weekOffset);
                SpanningLinearLayoutManager layoutManager = new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                weekRecycler.setLayoutManager(layoutManager);
                weekRecycler.hasFixedSize();
                final WeekAdapter weekAdapter = new WeekAdapter(week);
                weekRecycler.setAdapter(weekAdapter);
                currentMonthView.setText(week.get(0).monthName);
                dateRange = week.get(0).title + " " + week.get(0).subtitle + " - " + week.get(6).title + " " + week.get(6).subtitle;
                // Weekly data is requested by the week's first date, and the monthly flag is
                // cleared so onSuccess uses the single dateRange header.
                loadAnnouncements(week.get(0).date, false);
            }
        });

        monthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning to months reloads today's month through setupMonthList, whatever month
                // was chosen before.
                currentMonthView.setText(new CalendarHelper().getCurrentMonthTitle());
                monthTab.setTextColor(Color.parseColor("#000000"));
                monthTab.setBackgroundResource(com.rewardz.knrewards.R.drawable.viewall);
                weekTab.setTextColor(Color.parseColor("#000000"));
                weekTab.setBackgroundColor(Color.TRANSPARENT);
                weekLayout.setVisibility(View.GONE);
                monthRecycler.setVisibility(View.VISIBLE);
                setupMonthList();
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pre-decrement moves the offset back one week before the lookup, so the first
                // click shows the previous week.
                final ArrayList<CalendarHelper> week = new CalendarHelper().getWeek(--weekOffset);
                SpanningLinearLayoutManager layoutManager = new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                weekRecycler.setLayoutManager(layoutManager);
                weekRecycler.hasFixedSize();
                final WeekAdapter weekAdapter = new WeekAdapter(week);
                weekRecycler.setAdapter(weekAdapter);
                currentMonthView.setText(week.get(0).monthName);
                dateRange = week.get(0).title + " " + week.get(0).subtitle + " - " + week.get(6).title + " " + week.get(6).subtitle;
                loadAnnouncements(week.get(0).date, false);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pre-increment makes each click show the next week; the rest of the rebuild
                // matches the week tab.
                final ArrayList<CalendarHelper> week = new CalendarHelper().getWeek(++weekOffset);
                SpanningLinearLayoutManager layoutManager = new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                weekRecycler.setLayoutManager(layoutManager);
                weekRecycler.hasFixedSize();
                final WeekAdapter weekAdapter = new WeekAdapter(week);
                weekRecycler.setAdapter(weekAdapter);
                currentMonthView.setText(week.get(0).monthName);
                dateRange = week.get(0).title + " " + week.get(0).subtitle + " - " + week.get(6).title + " " + week.get(6).subtitle;
                loadAnnouncements(week.get(0).date, false);
            }
        });

        return view;
    }

    private void setupMonthList() {
        ArrayList<CalendarHelper> monthNames = new CalendarHelper().getMonths();
        SpanningLinearLayoutManager layoutManager = new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        monthRecycler.setLayoutManager(layoutManager);
        monthRecycler.hasFixedSize();
        MonthAdapter monthAdapter = new MonthAdapter(monthNames, dateSelectListener);
        monthRecycler.setAdapter(monthAdapter);
        // Highlights the third entry of the month list; the request below is for today's date
        // whichever month that entry holds.
        monthAdapter.setSelectedPosition(2);

        // selectDate both stores the weeks of today's month and starts the monthly request.
        selectDate(dateFormat.format(new Date()));
    }

    private void loadAnnouncements(String date, boolean isMonthly) {
        this.isMonthly = isMonthly;
        // Without a connection no request is made, and the list on screen stays as it is.
        if (AppController.isNetworkAvailable()) {
            String baseUrl = AppController.getInstance().getBaseUrl();
            String reqUrl;

            // Only the path differs between the two modes; the date goes in the query string
            // either way.
            if (isMonthly) {
                reqUrl = baseUrl + "events/api/announcements/monthly/?date=" + date;
            } else {
                reqUrl = baseUrl + "events/api/announcements/weekly/?date=" + date;
            }

            // The callback routes the result back to this fragment tagged ANNOUNCEMENTS, the only
            // type onSuccess handles.
            RestService.getInstance(context).getAnnouncements(AppController.getInstance().getAuthToken(), reqUrl,
                    new MyCallback<>(
                            context,
                            this,
                            true,
                            context.getString(R.string.loading_data),
                            Constants.RequestType.ANNOUNCEMENTS
                    ));
        } else {
            // The host context must be an Activity for this cast to succeed.
            AppController.getInstance().showAlertDialog((Activity) context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * monthWeeks must hold this month's week ranges before the response arrives, because
     * onSuccess slices the list by them.
     */
    private void selectDate(final String date) {
        // The month's weeks are split starting on the day getStartDay returns.
        final int firstDayOfWeek = new CalendarHelper().getStartDay();
        monthWeeks = CalendarHelper.getWeeksOfMonth(firstDayOfWeek, date);

        loadAnnouncements(date, true);
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType reqType) {
        switch (reqType) {
            case ANNOUNCEMENTS:
                // The body's string form must be a JSON array of announcement objects.
                String responseString = response.body().toString();
                try {
                    // Both lists are replaced on every response, so nothing from an earlier
                    // request carries over. They are created before parsing, so a failure midway
                    // keeps the items already read.
                    announcements = new ArrayList<>();
                    sections = new ArrayList<>();
                    JSONArray output = new JSONArray(responseString);
                    for (int index = 0; index < output.length(); index++) {
                        JSONObject obj = output.getJSONObject(index);
                        // Every key is read with a throwing getter, so an object missing any key
                        // ends parsing at that object.
                        int id = obj.getInt("id");
                        String start = obj.getString("start");
                        String end = obj.getString("end");
                        String name = obj.getString("name");
                        String description = obj.getString("description");
                        String type = obj.getString("type");
                        String thumbnail = obj.getString("thumbnail");
                        String url = obj.getString("url");

                        Event announcement = new Event(name, start, end, description, type, thumbnail, url, id, obj.toString());
                        announcements.add(announcement);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reversing runs the list opposite to the server's order; the monthly grouping
                // walks weeks from last to first, so it expects this list to run from latest to
                // earliest.
                Collections.reverse(announcements);

                if (isMonthly) {
                    // Generate Sections for List
                    ArrayList<Integer> sectionIndex = new ArrayList<>();
                    ArrayList<String> sectiontitle = new ArrayList<>();
                    int previousCount = 0;
                    SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                    for (int index = monthWeeks.size() - 1; index >= 0; index--) {
                        String dateRangeText = monthWeeks.get(index).title;
                        // A week title must hold two dd MMM dates joined by a dash, such as 01
                        // Jan-07 Jan; parsed without a year, both fall in the same default year.
                        String splitDate[] = dateRangeText.split("-");
                        String startDateText = splitDate[0];
                        String endDateText = splitDate[1];

                        Date startDate = null, endDate = null;
                        try {
                            startDate = dayMonthFormat.parse(startDateText);
                            endDate = dayMonthFormat.parse(endDateText);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // previousCount is where this week's group starts; counter advances over
                        // the consecutive announcements that fall inside the week.
                        int counter = previousCount;

                        for (int announcementItter = previousCount; announcementItter < announcements.size(); announcementItter++) {
                            try {
                                // Formatting and re-parsing with dd MMM drops the year and time,
                                // so each announcement is compared with the week bounds on day and
                                // month only.
                                Date date = apiDateFormat.parse(announcements.get(announcementItter).start);
                                String formattedDate = dayMonthFormat.format(date);
                                Date compareDate = dayMonthFormat.parse(formattedDate);
                                // The first announcement outside this week's bounds ends the scan,
                                // and the next week's scan starts from it. An announcement whose
                                // start fails to parse is passed over without being counted.
                                if (compareDate.compareTo(startDate) >= 0) {
                                    if (compareDate.compareTo(endDate) <= 0) {
                                        counter++;
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // Weeks with no announcements get no header.
                        if (previousCount != counter) {
                            sectionIndex.add(counter);
                            sectiontitle.add(dateRangeText);
                        }

                        previousCount = counter;
                    }
                    // A blank title goes last and index 0 goes first, which lines each title up
                    // with the start of its group. Example: two items in the last week, none in
                    // the middle week and three in the first give indexes 0, 2 and 5, titled with
                    // the last week, the first week and a blank.
                    sectiontitle.add(sectiontitle.size(), "");
                    sectionIndex.add(0, 0);

                    for (int index = 0; index < sectionIndex.size(); index++) {
                        sections.add(new SimpleSectionedListAdapter.Section(sectionIndex.get(index), sectiontitle.get(index)));
                    }
                } else {
                    // Weekly results form one section at position 0, headed by dateRange.
                    sections.add(new SimpleSectionedListAdapter.Section(0, dateRange));
                }

                // An empty result, including one where parsing failed at the first object, shows
                // the error view instead of the list.
                if (announcements.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    AnnouncementAdapter announcementAdapter = new AnnouncementAdapter(context, announcements);
                    // The sectioned adapter wraps the plain announcement adapter and inserts
                    // header rows at the section positions.
                    SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(context, announcementAdapter,
                            com.rewardz.knrewards.R.layout.list_item_header, com.rewardz.knrewards.R.id.header);
                    SimpleSectionedListAdapter.Section[] models = sections.toArray(new SimpleSectionedListAdapter.Section[0]);
                    simpleSectionedGridAdapter.setSections(models);
                    listView.setAdapter(simpleSectionedGridAdapter);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType reqType) {
        // The throwable's localized message is shown unchanged in an alert on the host activity.
        String errorMessage = t.getLocalizedMessage();
        AppController.getInstance().showAlertDialog((Activity) context, true, context.getString(com.rewardz.knrewards.R.string.error), errorMessage);
    }
}
