/*
 * Shows a month or week calendar strip above a sectioned list of events loaded from the server.
 * Month mode builds the month strip, then selectDate computes that month's weeks and calls
 * loadEvents in monthly mode. Week mode and the arrows build seven days at pageOffset, set
 * sectionTitle and call loadEvents for the weekly endpoint. Results arrive in onSuccess, which
 * parses the JSON array into Event objects and groups them under list headers. The monthly flag,
 * weeks and sectionTitle are written before each request and read when its response arrives, and
 * context from onAttach must be set before the view is built.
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

import unnamed.Constants.RequestType;
import utils.AppController;
import utils.SpanningLinearLayoutManager;

/**
 * Implements RestCallback so MyCallback can report the events request back through onSuccess and
 * onFailure.
 */
public final class EventsFragment extends Fragment implements RestCallback {
    /**
     * Set in onAttach and cast to Activity for alerts, so the host must be an Activity.
     */
    private Context context;
    /**
     * Replaced on every events response and handed to EventAdapter.
     */
    private ArrayList<Event> events;

    private TextView monthButton, weekButton;
    private TextView currentMonthText;
    private ListView eventList;
    private TextView errorText;
    private RecyclerView weekList;
    private RecyclerView monthList;
    private LinearLayout weekContainer;

    /**
     * Weeks of the month last picked; onSuccess splits each title on "-" into a start and end day
     * in dd MMM form, so every title must contain a hyphen.
     */
    private ArrayList<CalendarHelper> weeks;
    /**
     * Week distance from the week at offset 0: the week tab resets it to 0 and each arrow moves it
     * by one, so two left taps give -2.
     */
    private int pageOffset = 0;
    private ArrayList<SimpleSectionedListAdapter.Section> sections;
    /**
     * Header for the single weekly section, built from the first and seventh day titles of the
     * shown week.
     */
    private String sectionTitle;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Parses event start times, which carry a date and a time joined by a literal T.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);


    /**
     * Mode of the latest loadEvents call; onSuccess reads it to choose weekly or monthly grouping.
     */
    private boolean monthly = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);

        eventList = (ListView) rootView.findViewById(R.id.list);
        errorText = (TextView) rootView.findViewById(R.id.tv_error);

        monthButton = (TextView) rootView.findViewById(R.id.tv_month);
        weekButton = (TextView) rootView.findViewById(R.id.tv_week);
        currentMonthText = (TextView) rootView.findViewById(R.id.tv_current_month);
        monthList = (RecyclerView) rootView.findViewById(R.id.rv_months);
        weekList = (RecyclerView) rootView.findViewById(R.id.rv_weeks);
        weekContainer = (LinearLayout) rootView.findViewById(R.id.ll_week_view);

        ImageView leftArrow = (ImageView) rootView.findViewById(R.id.iv_left_arrow);
        ImageView rightArrow = (ImageView) rootView.findViewById(R.id.iv_right_arrow);

        currentMonthText.setText(new CalendarHelper().getCurrentMonthTitle());
        // Month mode is the starting state, so building the view immediately loads this month's
        // events.
        setupMonthList();



        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to week view always starts at offset 0, whatever the arrows did
                // before.
                pageOffset = 0;
                monthButton.setTextColor(Color.parseColor("#000000"));
                monthButton.setBackgroundColor(Color.TRANSPARENT);
                weekButton.setTextColor(Color.parseColor("#000000"));
                weekButton.setBackgroundResource(R.drawable.viewall);
                monthList.setVisibility(View.GONE);
                weekContainer.setVisibility(View.VISIBLE);
                // The code below reads indexes 0 and 6, so getWeekDays must return at least seven
                // days.
                ArrayList<CalendarHelper> weeks = new CalendarHelper().getWeekDays(pageOffset);

                LinearLayoutManager mLayoutManager = new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                weekList.setLayoutManager(mLayoutManager);
                weekList.hasFixedSize();
                WeekAdapter weekAdapter = new WeekAdapter(weeks);
                weekList.setAdapter(weekAdapter);
                currentMonthText.setText(weeks.get(0).monthTitle);
                sectionTitle = weeks.get(0).title + " " + weeks.get(0).subtitle + " - " + weeks.get(6).title + " " + weeks.get(6).subtitle;
                // The weekly request is keyed by the date of the week's first day.
                loadEvents(weeks.get(0).date, false);
            }
        });

        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMonthText.setText(new CalendarHelper().getCurrentMonthTitle());
                monthButton.setTextColor(Color.parseColor("#000000"));
                monthButton.setBackgroundResource(R.drawable.viewall);
                weekButton.setTextColor(Color.parseColor("#000000"));
                weekButton.setBackgroundColor(Color.TRANSPARENT);
                weekContainer.setVisibility(View.GONE);
                monthList.setVisibility(View.VISIBLE);
                // Rebuilding the strip reselects today and reloads the current month; pageOffset
                // stays as it is until the week tab resets it.
                setupMonthList();
            }
        });


        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back one week and repeats the week-tab rebuild for that week.
                pageOffset -= 1;
                ArrayList<CalendarHelper> weeks = new CalendarHelper().getWeekDays(pageOffset);
                LinearLayoutManager mLayoutManager = new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                weekList.setLayoutManager(mLayoutManager);
                weekList.hasFixedSize();
                WeekAdapter weekAdapter = new WeekAdapter(weeks);
                weekList.setAdapter(weekAdapter);
                currentMonthText.setText(weeks.get(0).monthTitle);
                sectionTitle = weeks.get(0).title + " " + weeks.get(0).subtitle + " - " + weeks.get(6).title + " " + weeks.get(6).subtitle;
                loadEvents(weeks.get(0).date, false);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward one week, mirroring the left arrow.
                pageOffset += 1;
                ArrayList<CalendarHelper> weeks = new CalendarHelper().getWeekDays(pageOffset);
                LinearLayoutManager mLayoutManager = new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                weekList.setLayoutManager(mLayoutManager);
                weekList.hasFixedSize();
                WeekAdapter weekAdapter = new WeekAdapter(weeks);
                weekList.setAdapter(weekAdapter);
                currentMonthText.setText(weeks.get(0).monthTitle);
                sectionTitle = weeks.get(0).title + " " + weeks.get(0).subtitle + " - " + weeks.get(6).title + " " + weeks.get(6).subtitle;
                loadEvents(weeks.get(0).date, false);
            }
        });
        return rootView;
    }

    private void setupMonthList() {
        ArrayList<CalendarHelper> months = new CalendarHelper().getMonths();
        LinearLayoutManager mLayoutManager = new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        monthList.setLayoutManager(mLayoutManager);
        monthList.hasFixedSize();
        MonthAdapter monthAdapter = new MonthAdapter(months, dateListener);
        monthList.setAdapter(monthAdapter);
        // Highlights the item at index 2 of the strip before loading for today's date.
        monthAdapter.setSelectedPosition(2);

        // Today in yyyy-MM-dd form starts the monthly load for the current month.
        selectDate(dateFormat.format(new Date()));
    }

    private void loadEvents(String date, boolean monthly) {
        // Stored before the request so the response handler knows which grouping to build.
        this.monthly = monthly;
        // When offline, only an alert is shown and no request is made, so the list keeps whatever
        // it showed before.
        if (AppController.isNetworkAvailable()) {
            String baseUrl = AppController.getInstance().getBaseUrl();
            String link = "";
            if (monthly) {
                link = baseUrl + "events/api/events/monthly/?date=" + date;
            } else {
                link = baseUrl + "events/api/events/weekly/?date=" + date;
            }
            // MyCallback reports back to this fragment tagged RequestType.EVENTS, which onSuccess
            // switches on.
            RestService.getInstance(context)
                    .getEvents(AppController.getInstance().getAuthToken(), link,
                            new MyCallback<>(context, this, true, context.getString(R.string.loading_data), RequestType.EVENTS));
        } else {
            AppController.getInstance().showAlert((Activity) context, true, context.getString(R.string.error),
                    context.getString(R.string.no_internet_connection));
        }
    }

    private void selectDate(String date) {
        int firstDayOfWeek = new CalendarHelper().getStartDay();
        // weeks must be ready before the request, because the monthly response is grouped by them.
        weeks = CalendarHelper.getWeeksOfMonth(firstDayOfWeek, date);
        loadEvents(date, true);
    }

    /**
     * Passed to MonthAdapter; picking a month updates the title text and loads that month's
     * events.
     */
    SelectionListener dateListener = new SelectionListener() {
        @Override
        public void onSelected(String date) {
            currentMonthText.setText(new CalendarHelper().getMonthTitle(date));
            selectDate(date);
        }
    };

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {
        // The throwable's localized message is shown unchanged in an error alert.
        String message = t.getLocalizedMessage();
        AppController.getInstance().showAlert((Activity) context, true, context.getString(R.string.error), message);
    }

    @Override
    public void onSuccess(retrofit2.Response response, RequestType requestType) {
        // Only EVENTS responses are handled; any other type leaves the screen unchanged.
        switch (requestType) {
            case EVENTS:
                String responseString = response.body().toString();
                try {
                    // Both lists are replaced on each response, so events from an earlier request
                    // never mix with new ones.
                    events = new ArrayList<>();
                    sections = new ArrayList<SimpleSectionedListAdapter.Section>();
                    JSONArray eventArray = new JSONArray(responseString);
                    for (int i = 0; i < eventArray.length(); i++) {
                        JSONObject eventObject = eventArray.getJSONObject(i);
                        int eventId = eventObject.getInt("id");
                        String startTime = eventObject.getString("start");
                        String endTime = eventObject.getString("end");
                        String name = eventObject.getString("name");
                        String description = eventObject.getString("description");
                        String type = eventObject.getString("type");
                        String imageUrl = eventObject.getString("thumbnail");
                        String address = eventObject.getString("address");
                        String pointsString = eventObject.getString("points");
                        // getString turns a JSON null into the text "null", which maps to 0
                        // points; a value of "15" gives 15.
                        int points = (pointsString != null && !pointsString.equals("null")) ? Integer.parseInt(pointsString) : 0;
                        JSONArray coordinatesArray = eventObject.getJSONArray("coordinates");
                        // Element 1 is passed before element 0; an empty array leaves the event's
                        // coordinates null.
                        Event.Coordinates coordinates = coordinatesArray.length() > 0
                                ? new Event().new Coordinates(coordinatesArray.getDouble(1), coordinatesArray.getDouble(0))
                                : null;
                        String rsvpState = eventObject.getString("rsvp_state");
                        String password = eventObject.getString("password");
                        // An event with no capacity or deadline (a JSON null or no key) is still listed.
                        int capacity = eventObject.optInt("capacity");
                        String rsvpDeadline = eventObject.optString("rsvp_deadline");
                        Event event = new Event(name, startTime, endTime, description, type, imageUrl,
                                address, rsvpState, password, rsvpDeadline, eventId, points, capacity, coordinates, eventObject.toString());
                        events.add(event);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                if (monthly) {
                    // One section per week of the month that has events
                    ArrayList<Integer> positions = new ArrayList<>();
                    ArrayList<String> weekText = new ArrayList<>();

                    // Week bounds and event days are compared in dd MMM form only, so year and
                    // time of day play no part.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                    int prevWeekStartPos = 0;
                    // Weeks run from last to first while events are consumed from index 0, so runs
                    // only form when events are sorted newest first.
                    for (int i = weeks.size() - 1; i >= 0; i--) {
                        String weekRange = weeks.get(i).title;
                        String[] dates = weekRange.split("-");
                        String firstDay = dates[0];
                        String lastDay = dates[1];
                        Date startDate = null, endDate = null;
                        try {
                            startDate = sdf.parse(firstDay);
                            endDate = sdf.parse(lastDay);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        int weekStartPos = prevWeekStartPos;
                        // Counts the run of consecutive events that fall inside this week and
                        // stops at the first one outside it; a week with an empty run adds no
                        // section.
                        for (int j = prevWeekStartPos; j < events.size(); j++) {
                            try {
                                // Formatting and then reparsing drops the year and time, so the
                                // event day compares on the same basis as the week bounds.
                                Date eventDate = sdf.parse(sdf.format(apiDateFormat.parse(events.get(j).start)));
                                if (eventDate.compareTo(startDate) < 0) {
                                    break;
                                } else if (eventDate.compareTo(endDate) > 0) {
                                    break;
                                } else {
                                    weekStartPos++;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Example: with 2 events in the last week and 3 in the week before it,
                        // positions becomes [2, 5] and weekText holds those two week ranges.
                        if (prevWeekStartPos != weekStartPos) {
                            positions.add(weekStartPos);
                            weekText.add(weekRange);
                            prevWeekStartPos = weekStartPos;
                        }
                    }
                    // Continuing the example, positions becomes [0, 2, 5] and weekText [last week,
                    // earlier week, empty], so each title sits at the index where its run starts
                    // and the final position gets a blank header.
                    weekText.add(weekText.size(), "");
                    positions.add(0, 0);

                    for (int i = 0; i < positions.size(); i++) {
                        sections.add(new SimpleSectionedListAdapter.Section(positions.get(i), weekText.get(i)));
                    }
                } else {
                    // Week mode uses one header at the top, the range saved by the week tab or an
                    // arrow.
                    sections.add(new SimpleSectionedListAdapter.Section(0, sectionTitle));
                }
                // An empty result hides the list and shows the error text instead.
                if (events.size() > 0) {
                    eventList.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    EventAdapter eventAdapter = new EventAdapter(context, events);
                    // Headers are inserted at the section positions among the EventAdapter rows,
                    // using the list_item_header layout.
                    SimpleSectionedListAdapter simpleSectionedGridAdapter =
                            new SimpleSectionedListAdapter(
                                    context, eventAdapter, R.layout.list_item_header, R.id.header);
                    simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));
                    eventList.setAdapter(simpleSectionedGridAdapter);

                } else {
                    errorText.setVisibility(View.VISIBLE);
                    eventList.setVisibility(View.GONE);
                }

                break;
        }

    }
}
