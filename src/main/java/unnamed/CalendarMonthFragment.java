/*
 * Shows one month of a calendar above a sectioned list of the items fetched for that month, with a
 * dot on each day that has an item. The position argument picks the feed: events, greetings or
 * announcements. loadMonth runs for today when the view is created and again on each month change;
 * it resets eventDates and periods, then sends one request whose reply comes back through
 * onSuccess or onFailure. The reply handlers parse the JSON into events, group them into one list
 * section per period of the month, install the adapters and add a dot decorator built from
 * eventDates. onAttach must run before onCreateView, since view setup reads settings and context.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.rewardz.knrewards.R;

import dev.dworks.libs.astickyheader.SimpleSectionedListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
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

public final class CalendarMonthFragment extends Fragment implements OnMonthChangedListener, RestCallback {

    /**
     * Chooses the feed in loadMonth: 0 is events, 1 is greetings or, with greetings disabled,
     * announcements, and 2 is announcements; any other value loads nothing.
     */
    private int position;
    /**
     * Set in onAttach and cast to Activity wherever an alert dialog is shown, so the fragment must
     * be attached to an Activity.
     */
    private Context context;
    private AppSettings settings;
    private ArrayList<Event> events;
    /**
     * Formats the date sent in each monthly query and parses the date field of greetings.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Parses the start field of events and announcements while they are grouped into sections.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    private MaterialCalendarView calendarView;
    private ListView listView;
    private TextView errorText;
    /**
     * Header positions and labels for the list, rebuilt on every reply.
     */
    private ArrayList<SimpleSectionedListAdapter.Section> sections;
    /**
     * Periods of the loaded month; each range is split on a hyphen and both halves parsed as day
     * and month, so the grouping code needs ranges in that shape.
     */
    private ArrayList<CalendarHelper> periods;
    /**
     * Days that get a dot; emptied in loadMonth and filled by the reply handlers, so a reply
     * appends to the list made for the month last requested.
     */
    private ArrayList<CalendarDay> eventDates;

    public static CalendarMonthFragment newInstance(int position) {
        CalendarMonthFragment fragment = new CalendarMonthFragment();
        Bundle args = new Bundle();
        // position travels in the arguments bundle and is read back in onCreate rather than set on a
        // field here.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, position stays 0, which is the events feed.
            position = getArguments().getInt("position", 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Created here because onCreateView reads the theme colour from it.
        settings = new AppSettings(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_calendar_month, container, false);

        // A blank theme colour leaves the title bar as the layout draws it.
        String color = settings.getThemeColor();
        if (!color.trim().equals("")) {
            RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.titlebar);
            rl.setBackgroundColor(Color.parseColor(color));
        }

        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendar_view);
        listView = (ListView) rootView.findViewById(R.id.list);
        errorText = (TextView) rootView.findViewById(R.id.tv_error);
        calendarView.setOnMonthChangedListener(this);
        // Days cannot be selected; the calendar only shows the dots added by the decorators.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
        // The first load uses today's date in yyyy-MM-dd form.
        loadMonth(dateFormat.format(new Date()));

        LinearLayout menuPanel = (LinearLayout) rootView.findViewById(R.id.menupanel);
        menuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Relies on the static MainActivity.instance being set; the drawer belongs to that
                // activity.
                MainActivity.instance.openDrawer();
            }
        });

        LinearLayout calendarButton = (LinearLayout) rootView.findViewById(R.id.ll_calendar);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack only when the fragment tagged calendar_month is found and
                // visible; otherwise the tap does nothing.
                Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag("calendar_month");
                if (frag != null) {
                    if (frag.isVisible())
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // The day's Calendar time is turned into Date.toString text, and formatDate converts that
        // back to yyyy-MM-dd, the form loadMonth and the request URLs expect.
        loadMonth(formatDate(date.getCalendar().getTime()
                .toString()));
    }

    /**
     * Both eventDates and periods are replaced before the request goes out and are read later by
     * the reply handler, so a reply is grouped with the periods of the last month requested.
     */
    private void loadMonth(String date) {
        eventDates = new ArrayList<>();

        int firstDayOfWeek = new CalendarHelper().getStartDay();

        // The periods of the month containing date, laid out from the start day of the week; their
        // ranges become the section headers.
        periods = CalendarHelper.getPeriods(firstDayOfWeek, date);

        switch (position) {
            case 0:
                loadEvents(date);
                break;
            case 1:
                if (settings.isGreetingsEnabled()) {
                    loadGreetings(date);
                } else {
                    loadAnnouncements(date);
                }
                break;
            case 2:
                loadAnnouncements(date);
                break;
        }
    }

    private void loadEvents(String date) {
        // With no network only an alert is shown, and the list and dots from the previous load
        // stay on screen.
        if (AppController.isNetworkAvailable()) {
            String baseUrl = AppController.getInstance().getBaseUrl();
            String eventUrl = baseUrl + "events/api/events/monthly/?date=" + date;
            RestService service = RestService.getInstance(context);
            // MyCallback routes the reply to this fragment's onSuccess or onFailure tagged
            // RequestType.EVENTS, which onSuccess switches on; the auth token goes with the
            // request.
            service.getEvents(AppController.getInstance().getAuthToken(), eventUrl, new MyCallback<>(context, this, true, context.getString(R.string.loading_data), RequestType.EVENTS));
        } else {
            AppController.getInstance().showAlertDialog((Activity) context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
        }
    }

    private void loadAnnouncements(String date) {
        if (AppController.isNetworkAvailable()) {
            String baseUrl = AppController.getInstance().getBaseUrl();
            String announcementUrl = baseUrl + "events/api/announcements/monthly/?date=" + date;
            RestService service = RestService.getInstance(context);
            // Tagged ANNOUNCEMENTS, so onSuccess hands the reply to parseAnnouncements.
            service.getAnnouncements(AppController.getInstance().getAuthToken(), announcementUrl, new MyCallback<>(context, this, true, context.getString(R.string.loading_data), RequestType.ANNOUNCEMENTS));
        } else {
            AppController.getInstance().showAlertDialog((Activity) context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
        }
    }

    private void loadGreetings(String date) {
        if (AppController.isNetworkAvailable()) {
            String baseUrl = AppController.getInstance().getBaseUrl();
            String greetingsUrl = baseUrl + "events/api/greetings/monthly/?date=" + date;
            RestService service = RestService.getInstance(context);
            // Tagged GREETINGS, so onSuccess hands the reply to parseGreetings.
            service.getGreetings(AppController.getInstance().getAuthToken(), greetingsUrl, new MyCallback<>(context, this, true, context.getString(R.string.loading_data), RequestType.GREETINGS));
        } else {
            AppController.getInstance().showAlertDialog((Activity) context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * Builds an Event for each greeting row, keeping the raw row JSON, and adds each parseable
     * date to eventDates before grouping. A JSONException stops the loop, but rows read before it
     * are kept and still shown.
     */
    private void parseGreetings(String response) {
        try {
            events = new ArrayList<>();
            sections = new ArrayList<>();
            JSONArray jsonArr = new JSONArray(response);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject rowObj = jsonArr.getJSONObject(i);
                int id = rowObj.getInt("id");
                int day = rowObj.getInt("day");
                int month = rowObj.getInt("month");
                String date = rowObj.getString("date");
                try {
                    // A date that does not parse as yyyy-MM-dd gives no dot, but the greeting is
                    // still listed.
                    Date aDate = dateFormat.parse(date);
                    eventDates.add(new CalendarDay(aDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String image, firstName, lastName, email, type;
                type = rowObj.getString("type");
                image = rowObj.getString("thumbnail");
                firstName = rowObj.getString("user_first_name");
                lastName = rowObj.getString("user_last_name");
                email = rowObj.getString("user_email");

                Event e = new Event(id, day, month, date, type, image, firstName, lastName, email, rowObj.toString());
                events.add(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The grouping below walks periods from last to first while moving forward through events,
        // so it needs the list to run from the latest period back to the earliest; reversing flips
        // the reply order to match that.
        Collections.reverse(events);

        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();
        int index = 0;

        // Parsing with only day and month gives every value the same year, so the comparisons
        // below ignore year and time of day.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

        // Group the events into sections, one per period that contains any of them
        for (int k = periods.size() - 1; k >= 0; k--) {

            // Each period takes the run of events starting at index whose day falls inside its
            // range, both ends included, and stops at the first event outside it; that event is
            // left for the next period.
            String period = periods.get(k).range;
            String[] dateViews = period.split("-");
            String fromStr = dateViews[0];
            String toStr = dateViews[1];

            Date from = null;
            Date to = null;

            try {
                from = format.parse(fromStr);
                to = format.parse(toStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // count ends as the index just past the last event this period took.
            int count = index;

            for (int i = index; i < events.size(); i++) {

                try {
                    // Formatting and then parsing with dd MMM drops year and time, so d is
                    // comparable with from and to. An event whose date fails to parse is not
                    // counted, and the scan moves on to the next one.
                    Date d = format.parse(format.format(dateFormat.parse(events.get(i).date)));
                    if (d.compareTo(from) < 0) {
                        break;
                    } else if (d.compareTo(to) > 0) {
                        break;
                    } else {
                        count++;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Only periods that took at least one event get a header; positions records where that
            // group ends and dates records its label.
            if (index != count) {
                positions.add(count);
                dates.add(period);
            }

            index = count;
        }

        // Adding 0 at the front and an empty label at the end turns end positions into start
        // positions, so each label sits at the index where its group begins. With periods for days
        // 1-7 and 8-14 and events on days 10, 9 and 3, the walk gives positions 2 and 3 with
        // labels 8-14 and 1-7, and the sections become (0, 8-14), (2, 1-7) and (3, empty).
        dates.add(dates.size(), "");
        positions.add(0, 0);

        for (int i = 0; i < positions.size(); i++) {
            sections.add(new SimpleSectionedListAdapter.Section(positions.get(i), dates.get(i)));
        }

        // An empty month shows the error text instead of the list, and no decorator is added.
        if (events.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            GreetingAdapter eventAdapter = new GreetingAdapter(context, events);
            // The header adapter wraps the greeting adapter and inserts a list_item_header row at
            // each section position.
            SimpleSectionedListAdapter adapter = new SimpleSectionedListAdapter(context, eventAdapter, R.layout.list_item_header, R.id.header);
            adapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));
            listView.setAdapter(adapter);
            // Each reply adds one more decorator to the calendar; none are removed here.
            calendarView.addDecorator(new EventDayDecorator(dotColor(), eventDates));
        } else {
            errorText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the same grouping as parseGreetings, but dates come from start in yyyy-MM-dd'T'HH:mm:ss
     * form, each start goes into eventDates, and rows are shown through AnnouncementAdapter.
     */
    private void parseAnnouncements(String response) {
        try {
            events = new ArrayList<>();
            sections = new ArrayList<>();
            JSONArray jsonArr = new JSONArray(response);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject rowObj = jsonArr.getJSONObject(i);
                int id = rowObj.getInt("id");
                String start = rowObj.getString("start");
                eventDates.add(new CalendarDay(parseDateTime(start)));
                String end = rowObj.getString("end");
                String name = rowObj.getString("name");
                String description = rowObj.getString("description");
                String type = rowObj.getString("type");
                String thumbnail = rowObj.getString("thumbnail");
                String url = rowObj.getString("url");

                Event e = new Event(name, start, end, description, type, thumbnail, url, id, rowObj.toString());
                events.add(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reversed for the same reason as the greetings: the grouping walk expects the latest
        // period first.
        Collections.reverse(events);

        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();
        int index = 0;

        SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

        // Group the events into sections, one per period that contains any of them
        for (int k = periods.size() - 1; k >= 0; k--) {

            String period = periods.get(k).range;
            String[] dateViews = period.split("-");
            String fromStr = dateViews[0];
            String toStr = dateViews[1];

            Date from = null;
            Date to = null;

            try {
                from = format.parse(fromStr);
                to = format.parse(toStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int count = index;

            for (int i = index; i < events.size(); i++) {

                try {
                    // timeFormat needs the full date and time, so a start without a time part
                    // fails to parse and is left out of the count.
                    Date d = format.parse(format.format(timeFormat.parse(events.get(i).start)));
                    if (d.compareTo(from) < 0) {
                        break;
                    } else if (d.compareTo(to) > 0) {
                        break;
                    } else {
                        count++;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (index != count) {
                positions.add(count);
                dates.add(period);
            }

            index = count;
        }

        dates.add(dates.size(), "");
        positions.add(0, 0);

        for (int i = 0; i < positions.size(); i++) {
            sections.add(new SimpleSectionedListAdapter.Section(positions.get(i), dates.get(i)));
        }

        if (events.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            AnnouncementAdapter eventAdapter = new AnnouncementAdapter(context, events);
            SimpleSectionedListAdapter adapter = new SimpleSectionedListAdapter(context, eventAdapter, R.layout.list_item_header, R.id.header);
            adapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));
            listView.setAdapter(adapter);
            calendarView.addDecorator(new EventDayDecorator(dotColor(), eventDates));
        } else {
            errorText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    /**
     * Converts text in Date.toString form (weekday, month name, day, time, zone name, year) to
     * yyyy-MM-dd; the zone name is read while parsing, and the result is formatted in the default
     * zone.
     */
    private static String formatDate(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        Date d = null;

        try {

            d = sdf.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return sdf.format(d);
    }

    @Override
    public void onFailure(Call call, Throwable t, RequestType type) {
        String err = t.getLocalizedMessage();
        AppController.getInstance().showAlertDialog((Activity) context, true, context.getString(R.string.error), err);
    }

    @Override
    public void onSuccess(Response response, RequestType type) {
        String json;
        switch (type) {
            case EVENTS:
                json = response.body().toString();
                try {
                    // Events are not reversed here, so the grouping walk uses them in reply order.
                    events = new ArrayList<>();
                    sections = new ArrayList<>();
                    JSONArray jsonArr = new JSONArray(json);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject rowObj = jsonArr.getJSONObject(i);
                        int id = rowObj.getInt("id");
                        String start = rowObj.getString("start");
                        eventDates.add(new CalendarDay(parseDateTime(start)));
                        String end = rowObj.getString("end");
                        String name = rowObj.getString("name");
                        String description = rowObj.getString("description");
                        String type1 = rowObj.getString("type");
                        String thumbnail = rowObj.getString("thumbnail");
                        String address = rowObj.getString("address");
                        String pointsStr = rowObj.getString("points");
                        // For a JSON null, org.json getString returns the text null, which maps to
                        // 0 points; any other text is read as an integer.
                        int points = (pointsStr != null && !pointsStr.equals("null")) ? Integer.parseInt(pointsStr) : 0;

                        Event.Coordinates coordinates = null;
                        JSONArray coordinateArr = rowObj.getJSONArray("coordinates");
                        if (coordinateArr.length() > 0) {
                            // Coordinates is an inner class of Event, so a spare Event is created
                            // only to qualify the constructor; the array's second value is passed
                            // first and its first value second. An empty array leaves coordinates
                            // null.
                            Event e = new Event();
                            coordinates = e.new Coordinates(coordinateArr.getDouble(1), coordinateArr.getDouble(0));
                        }
                        String rsvpState = rowObj.getString("rsvp_state");
                        String password = rowObj.getString("password");
                        // An event with no capacity or deadline (a JSON null or no key) is still listed.
                        int capacity = rowObj.optInt("capacity");
                        String rsvpDeadline = rowObj.optString("rsvp_deadline");
                        Event e = new Event(name, start, end, description, type1, thumbnail, address,
                                rsvpState, password, rsvpDeadline, id, points, capacity, coordinates, rowObj.toString());
                        events.add(e);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayList<Integer> positions = new ArrayList<>();
                ArrayList<String> dates = new ArrayList<>();
                int index = 0;

                SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

                // Group the events into sections, one per period that contains any of them
                for (int k = periods.size() - 1; k >= 0; k--) {

                    String period = periods.get(k).range;
                    String[] dateViews = period.split("-");
                    String fromStr = dateViews[0];
                    String toStr = dateViews[1];

                    Date from = null;
                    Date to = null;

                    try {
                        from = format.parse(fromStr);
                        to = format.parse(toStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    int count = index;

                    for (int i = index; i < events.size(); i++) {

                        try {
                            // As with announcements, a start without a time part fails to parse
                            // and is not counted in any period.
                            Date d = format.parse(format.format(timeFormat.parse(events.get(i).start)));
                            if (d.compareTo(from) < 0) {
                                break;
                            } else if (d.compareTo(to) > 0) {
                                break;
                            } else {
                                count++;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (index != count) {
                        positions.add(count);
                        dates.add(period);
                    }

                    index = count;
                }

                dates.add(dates.size(), "");
                positions.add(0, 0);

                for (int i = 0; i < positions.size(); i++) {
                    sections.add(new SimpleSectionedListAdapter.Section(positions.get(i), dates.get(i)));
                }

                if (events.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    // The event rows go through EventAdapter, wrapped by the header adapter that
                    // inserts the section rows.
                    EventAdapter eventAdapter = new EventAdapter(context, events);
                    SimpleSectionedListAdapter adapter = new SimpleSectionedListAdapter(context, eventAdapter, R.layout.list_item_header, R.id.header);
                    adapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));
                    listView.setAdapter(adapter);
                    calendarView.addDecorator(new EventDayDecorator(dotColor(), eventDates));
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
            case GREETINGS:
                json = response.body().toString();
                parseGreetings(json);
                break;
            case ANNOUNCEMENTS:
                json = response.body().toString();
                parseAnnouncements(json);
                break;
        }
    }

    /** The event dots take the theme colour; a blank one keeps the app's primary colour. */
    private int dotColor() {
        String color = settings.getThemeColor();
        return color.trim().equals("") ? getResources().getColor(R.color.colorPrimary) : Color.parseColor(color);
    }

    /**
     * Unparseable text gives null, and callers pass that straight to CalendarDay.
     * SimpleDateFormat.parse reads from the start and ignores trailing characters, so a fraction
     * or zone suffix is dropped and the time is read in the device's default zone.
     */
    private static Date parseDateTime(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        try {

            return sdf.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dots the days in a fixed set: the calendar asks shouldDecorate about each day it shows and
     * calls decorate for those that match.
     */
    final class EventDayDecorator implements DayViewDecorator {
        private HashSet<CalendarDay> dates;
        private int color;

        public EventDayDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // The dates are copied into a HashSet, so lookups use CalendarDay's equals and hashCode,
            // and later changes to eventDates do not affect this decorator.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Each matching day gets a dot in the colour fixed when the decorator was built.
            DotSpan dotSpan = new DotSpan(color);
            view.addSpan(dotSpan);
        }
    }
}
