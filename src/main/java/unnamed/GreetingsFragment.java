/*
 * Shows greetings for either a month or a single week in a sticky-header list, grouped into dated
 * sections. Month mode runs from setupMonths or a month selection through loadWeeks, which stores
 * the month's weeks in the weeks field before fetchGreetings asks for the monthly list. Week mode
 * runs from showWeeks, which stores the header text in weekRange and asks for the weekly list.
 * fetchGreetings records the mode in monthly, and onSuccess reads monthly, weeks and weekRange to
 * decide how to build the sections, so those fields must describe the latest request. Replies and
 * errors come back through the RestCallback methods.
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

import unnamed.Constants.RequestType;

import utils.AppController;
import utils.SpanningLinearLayoutManager;

public final class GreetingsFragment extends Fragment implements RestCallback {

    private TextView errorText;
    private ListView listView;
    private TextView weekText;
    private TextView monthText;
    private TextView currentMonthText;
    private LinearLayout weekLayout;
    private RecyclerView monthRecycler;
    private RecyclerView weekRecycler;
    /**
     * Weeks of the month last passed to loadWeeks. onSuccess splits each label on "-" into two "dd
     * MMM" bounds and uses them to divide a monthly reply into sections.
     */
    private ArrayList<CalendarHelper> weeks;
    /**
     * Greetings from the latest reply, reversed from the order they arrived in before sections are
     * built; replaced on every successful reply.
     */
    private ArrayList<Event> events;
    private Context context;
    /**
     * Pattern used for the date sent in request URLs and for parsing each event's date field; an
     * event date in any other form throws ParseException, which the loop only logs.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Number of weeks away from the current one shown in week mode. The week tab resets it to 0
     * and each arrow moves it by one, so it can go negative.
     */
    private int weekOffset = 0;
    /**
     * Header text for the single section of a weekly reply, set by showWeeks from the first and
     * seventh day cells.
     */
    private String weekRange;
    /**
     * Sections built by onSuccess; each pairs the list position where a header goes with that
     * header's text.
     */
    private ArrayList<SimpleSectionedListAdapter.Section> sections;
    /**
     * Mode of the latest request, set by fetchGreetings; true makes onSuccess group results by
     * week, false puts one header over the whole list.
     */
    private boolean monthly = false;

    public GreetingsFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for adapters, string lookups and dialogs; the dialogs cast it to Activity, so the
        // host must be an Activity.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);

        listView = (ListView) view.findViewById(R.id.list);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        weekText = (TextView) view.findViewById(R.id.tv_week);
        currentMonthText = (TextView) view.findViewById(R.id.tv_current_month);
        monthRecycler = (RecyclerView) view.findViewById(R.id.rv_months);
        weekRecycler = (RecyclerView) view.findViewById(R.id.rv_weeks);
        weekLayout = (LinearLayout) view.findViewById(R.id.ll_week_view);

        ImageView leftArrow = (ImageView) view.findViewById(R.id.iv_left_arrow);
        ImageView rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);

        // The screen starts in month mode: the header shows the current month and setupMonths
        // fetches this month's greetings before any tab is tapped.
        currentMonthText.setText(new CalendarHelper().currentMonthName());

        setupMonths();

        weekText.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Switching to week mode always starts from the
                                              // current week, whatever offset the arrows had
                                              // reached.
                                              weekOffset = 0;
                                              monthText.setTextColor(Color.parseColor("#000000"));
                                              monthText.setBackgroundColor(Color.TRANSPARENT);
                                              weekText.setTextColor(Color.parseColor("#000000"));
                                              weekText.setBackgroundResource(R.drawable.viewall);
                                              monthRecycler.setVisibility(View.GONE);
                                              weekLayout.setVisibility(View.VISIBLE);
                                              showWeeks(weekOffset);
                                          }
                                      }
        );

        monthText.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Returning to month mode resets the header and
                                             // rebuilds the month picker, which fetches today's
                                             // month again rather than the month last selected.
                                             currentMonthText.setText(new CalendarHelper().currentMonthName());
                                             monthText.setTextColor(Color.parseColor("#000000"));
                                             monthText.setBackgroundResource(R.drawable.viewall);
                                             weekText.setTextColor(Color.parseColor("#000000"));
                                             weekText.setBackgroundColor(Color.TRANSPARENT);
                                             weekLayout.setVisibility(View.GONE);
                                             monthRecycler.setVisibility(View.VISIBLE);
                                             setupMonths();
                                         }
                                     }
        );

        leftArrow.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Each arrow shifts weekOffset by one week and
                                             // refetches; the offset has no bound in either
                                             // direction.
                                             weekOffset --;
                                             showWeeks(weekOffset);
                                         }
                                     }
        );

        rightArrow.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             weekOffset ++;
                                             showWeeks(weekOffset);
                                         }
                                     }
        );

        return view;
    }

    /**
     * Builds a new MonthAdapter on each call, highlights index 2 and loads weeks and greetings for
     * today's date. Choosing another month afterwards goes through selectionListener.
     */
    private void setupMonths() {
        ArrayList<CalendarHelper> months = new CalendarHelper().getMonths();
        SpanningLinearLayoutManager monthLayoutManager =
                new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        monthRecycler.setLayoutManager(monthLayoutManager);
        monthRecycler.hasFixedSize();

        MonthAdapter monthAdapter = new MonthAdapter(months, selectionListener);
        monthRecycler.setAdapter(monthAdapter);
        monthAdapter.setSelectedPosition(2);
        loadWeeks(dateFormat.format(new Date()));
    }

    /**
     * Called by MonthAdapter with the chosen month's date; updates the header with that month and
     * year, then reloads the weeks and greetings for it.
     */
    SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onSelected(String date) {
            currentMonthText.setText(new CalendarHelper().formatMonthYear(date));
            loadWeeks(date);
        }
    };

    /**
     * Builds the weekly or monthly endpoint URL with the date as its query value and sends it with
     * a MyCallback tagged GREETINGS, so the reply reaches onSuccess. monthly is set before the
     * network check, so even an offline attempt changes the mode used for the next reply.
     */
    private void fetchGreetings(String greetingDate, boolean isMonth) {
        monthly = isMonth;
        if (AppController.isNetworkAvailable()) {
            String baseUrl = AppController.getInstance().getBaseUrl();
            String url;
            if (isMonth) {
                url = baseUrl + "events/api/greetings/monthly/?date=" + greetingDate;
            } else {
                url = baseUrl + "events/api/greetings/weekly/?date=" + greetingDate;
            }

            RestService.getInstance(context).getGreetings(
                    AppController.getInstance().getAuthHeaders(),
                    url,
                    new MyCallback(context, this,
                            true,
                            context.getString(R.string.loading_data),
                            RequestType.GREETINGS
                    )
            );
        } else {
            // Offline: no request is sent and the list keeps whatever it showed before.
            AppController.getInstance().showDialog((Activity) context,
                    true,
                    context.getString(R.string.error),
                    context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * weeks must be set before the request goes out, because onSuccess reads it to section the
     * monthly reply.
     */
    private void loadWeeks(String selectedDate) {
        int firstDayOfWeek = new CalendarHelper().getStartDay();
        weeks = new CalendarHelper().getWeeks(firstDayOfWeek, selectedDate);
        fetchGreetings(selectedDate, true);
    }

    /**
     * The local weeks list holds the day cells of one week and leaves the weeks field used for
     * monthly sectioning untouched. Indexes 0 and 6 are read, so getWeeksForMonth must return at
     * least seven entries.
     */
    private void showWeeks(int weekOffset) {
        ArrayList<CalendarHelper> weeks = new CalendarHelper().getWeeksForMonth(weekOffset);
        SpanningLinearLayoutManager monthLayoutManager =
                new SpanningLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        weekRecycler.setLayoutManager(monthLayoutManager);
        weekRecycler.hasFixedSize();

        WeekAdapter weekAdapter = new WeekAdapter(weeks);
        weekRecycler.setAdapter(weekAdapter);
        currentMonthText.setText(weeks.get(0).monthTitle);

        // The header joins the label and subLabel of the first and last day, while the request
        // below uses the first day's date.
        weekRange = weeks.get(0).label + " " + weeks.get(0).subLabel +" - "+ weeks.get(6).label + " " + weeks.get(6).subLabel;
        fetchGreetings(weeks.get(0).date, false);
    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {
        // The error dialog shows the throwable's message; the list stays as it was.
        AppController.getInstance().showDialog((Activity) context,
                true,
                context.getString(R.string.error),
                t.getLocalizedMessage());
    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {
        switch (requestType) {
            case GREETINGS:
                // The body's text must be a JSON array, and every element needs each key read
                // below, since a missing key throws JSONException.
                String jsonString = response.body().toString();
                try {
                    events = new ArrayList<>();
                    sections = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        int id = jsonObj.getInt("id");
                        int day = jsonObj.getInt("day");
                        int month = jsonObj.getInt("month");
                        String date = jsonObj.getString("date");
                        String type = jsonObj.getString("type");
                        String thumbnail = jsonObj.getString("thumbnail");
                        String firstName = jsonObj.getString("user_first_name");
                        String lastName = jsonObj.getString("user_last_name");
                        String email = jsonObj.getString("user_email");

                        Event event = new Event(
                                id,
                                day,
                                month,
                                date,
                                type,
                                thumbnail,
                                firstName,
                                lastName,
                                email,
                                jsonObj.toString()
                        );

                        events.add(event);
                    }

                } catch (JSONException e) {
                    // A bad element ends parsing; events read before it are still sectioned and
                    // shown.
                    e.printStackTrace();
                }

                Collections.reverse(events);
                if (monthly) {
                    int range = 0;
                    ArrayList<Integer> rangeSections = new ArrayList<>();
                    ArrayList<String> dateString = new ArrayList<>();

                    Date dateWeekStart;
                    Date dateWeekEnd;
                    SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                    // Walks the weeks from last to first while range moves forward through events,
                    // so the reversed events must run from the latest week backwards. Each week
                    // takes the run of events starting at range whose day and month fall inside
                    // its bounds, and the first event outside them stops that week's scan.
                    for (int i = weeks.size() - 1; i >=0; i--) {
                        String weekRange = weeks.get(i).label;
                        // A label without "-" throws ArrayIndexOutOfBoundsException at
                        // separated[1].
                        String[] separated = weekRange.split("-");
                        String start = separated[0];
                        String end = separated[1];
                        dateWeekStart = null;
                        dateWeekEnd = null;

                        try {
                            dateWeekStart = dayMonthFormat.parse(start);
                            dateWeekEnd = dayMonthFormat.parse(end);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        int j = range;
                        int weekStart = range;
                        for (; j < events.size(); j++) {
                            try {
                                Event event = events.get(j);
                                Date dateEvent = dateFormat.parse(event.date);
                                // convert event date to the week label format so it can be compared with the week bounds
                                String d = dayMonthFormat.format(dateEvent);
                                // Parsing the "dd MMM" text back drops the year, and the week
                                // bounds were parsed the same way, so only day and month are
                                // compared.
                                Date dateEvent2 = dayMonthFormat.parse(d);

                                // The bounds are inclusive: an event on the week's first or last
                                // day counts in that week.
                                if (dateEvent2.compareTo(dateWeekStart) >= 0) {
                                    if (dateEvent2.compareTo(dateWeekEnd) <= 0) {
                                        range++;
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
                        /* skip weeks without events */
                        if (range != weekStart) {
                            // range is now one past this week's last event, which is also where
                            // the next header goes.
                            rangeSections.add(range);
                            dateString.add(weekRange);
                        }
                    }

                    // Each recorded end index is the start of the following section, so a 0 goes
                    // first and an empty label last to pair each label with its own start.
                    // Example: if the last week takes events 0 and 1 and an earlier week takes
                    // events 2 to 4, rangeSections goes from [2, 5] to [0, 2, 5] and dateString
                    // from [last, earlier] to [last, earlier, ""], giving headers at 0 and 2 and
                    // an empty one at 5.
                    dateString.add(dateString.size(), "");
                    rangeSections.add(0, 0);

                    for (int i = 0; i < rangeSections.size(); i++) {
                        sections.add(new SimpleSectionedListAdapter.Section(rangeSections.get(i),
                                dateString.get(i)));
                    }
                } else {
                    // A weekly reply gets one header at position 0 carrying weekRange.
                    sections.add(new SimpleSectionedListAdapter.Section(0, weekRange));
                }

                // With no events the error text replaces the list; otherwise the section adapter
                // wraps GreetingAdapter's rows and inserts the headers at the section positions.
                if (events.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    GreetingAdapter eventsAdapter = new GreetingAdapter(context, events);

                    SimpleSectionedListAdapter simpleSectionedGridAdapter = new
                            SimpleSectionedListAdapter(context, eventsAdapter,
                            R.layout.list_item_header, R.id.header);
                    simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));

                    listView.setAdapter(simpleSectionedGridAdapter);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
