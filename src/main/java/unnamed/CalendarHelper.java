package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the calendar and history screens. An instance is one entry of the lists it builds:
 * a day of a week strip, a month of the month strip, or a week range of a month.
 * <ul>
 * <li>a day: title "Mon", subtitle "11 Mar", date "2024-03-11", monthTitle "March 2024";</li>
 * <li>a month: title "March", subtitle "2024", date "2024-03-01" (its first day), monthTitle
 * "March 2024";</li>
 * <li>a week range of a month: title "04 Mar-10 Mar" (the days of that week inside the month),
 * subtitle "", date "2024-03-04" (its first day), monthTitle "March 2024".</li>
 * </ul>
 * All texts are in English, so "dd MMM" parsers with Locale.ENGLISH read them back.
 */
public final class CalendarHelper {

    public String title = "";
    public String subtitle = "";
    public String date = "";
    public String monthTitle = "";

    // The same values under the names some screens read them by: label = title, subLabel =
    // subtitle, range = title (a week range), monthLabel = monthTitle, and for a month monthName =
    // title, year = subtitle (for a day monthName = monthTitle).
    public String label = "";
    public String subLabel = "";
    public String range = "";
    public String monthLabel = "";
    public String monthName = "";
    public String year = "";

    public CalendarHelper() {
    }

    private CalendarHelper(String title, String subtitle, Date date) {
        this.title = title;
        this.subtitle = subtitle;
        this.date = getServerDateFormat().format(date);
        this.monthTitle = monthTitleFormat().format(date);
        this.label = title;
        this.subLabel = subtitle;
        this.range = title;
        this.monthLabel = monthTitle;
        this.monthName = title;
        this.year = subtitle;
    }

    /** "yyyy-MM-dd", the date form the server sends and takes. */
    public static SimpleDateFormat getServerDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    }

    /** The day of the month without padding, e.g. "7". */
    public static SimpleDateFormat getDayFormat() {
        return new SimpleDateFormat("d", Locale.ENGLISH);
    }

    /** The full month name, e.g. "March". */
    public static SimpleDateFormat getMonthFormat() {
        return new SimpleDateFormat("MMMM", Locale.ENGLISH);
    }

    private static SimpleDateFormat monthTitleFormat() {
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
    }

    /** The first day of a week (Calendar.MONDAY): weeks run Monday to Sunday. */
    public int getStartDay() {
        return Calendar.MONDAY;
    }

    /** Today's month and year, e.g. "March 2024". */
    public String getCurrentMonthTitle() {
        return monthTitleFormat().format(new Date());
    }

    /** The month and year of a "yyyy-MM-dd" date, e.g. "March 2024"; other text comes back as is. */
    public String getMonthTitle(String date) {
        try {
            return monthTitleFormat().format(getServerDateFormat().parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** The month strip: two months before the current one, the current one (index 2) and two after. */
    public ArrayList<CalendarHelper> getMonths() {
        ArrayList<CalendarHelper> months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -2);
        for (int i = 0; i < 5; i++) {
            months.add(month(calendar.getTime()));
            calendar.add(Calendar.MONTH, 1);
        }
        return months;
    }

    /**
     * The seven days, Monday first, of the week that lies offset weeks from the current one
     * (0 this week, -1 last week, 1 next week).
     */
    public static ArrayList<CalendarHelper> getWeek(int offset) {
        Calendar calendar = Calendar.getInstance();
        int back = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        calendar.add(Calendar.DATE, -back + 7 * offset);
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.ENGLISH);
        SimpleDateFormat dayMonth = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        ArrayList<CalendarHelper> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Date day = calendar.getTime();
            CalendarHelper entry = new CalendarHelper(weekday.format(day), dayMonth.format(day), day);
            // The announcements week view shows a day's monthName as the month header.
            entry.monthName = entry.monthTitle;
            days.add(entry);
            calendar.add(Calendar.DATE, 1);
        }
        return days;
    }

    /**
     * The weeks of the month of a "yyyy-MM-dd" date (today's month when it doesn't parse), first
     * to last, each cut to the days inside the month: "01 Mar-03 Mar", "04 Mar-10 Mar", ...
     * A week ends on the day before firstDayOfWeek (a Calendar day constant).
     */
    public static ArrayList<CalendarHelper> getWeeksOfMonth(int firstDayOfWeek, String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(getServerDateFormat().parse(date));
        } catch (ParseException e) {
            calendar.setTime(new Date());
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int month = calendar.get(Calendar.MONTH);
        SimpleDateFormat dayMonth = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        ArrayList<CalendarHelper> weeks = new ArrayList<>();
        while (calendar.get(Calendar.MONTH) == month) {
            Date start = calendar.getTime();
            Date end = start;
            do {
                end = calendar.getTime();
                calendar.add(Calendar.DATE, 1);
            } while (calendar.get(Calendar.MONTH) == month
                    && calendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek);
            weeks.add(new CalendarHelper(dayMonth.format(start) + "-" + dayMonth.format(end), "", start));
        }
        return weeks;
    }

    /**
     * The months from monthsBack - 1 months ago up to the current one, oldest first: element 0 is
     * the month asked for (1 the current month, 2 last month, ...).
     */
    public static ArrayList<CalendarHelper> getMonthList(int monthsBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -(monthsBack - 1));
        ArrayList<CalendarHelper> months = new ArrayList<>();
        for (int i = 0; i < Math.max(monthsBack, 1); i++) {
            months.add(month(calendar.getTime()));
            calendar.add(Calendar.MONTH, 1);
        }
        return months;
    }

    // Other names of the members above, as some screens call them.

    /** Same as getStartDay(). */
    public int getToday() {
        return getStartDay();
    }

    /** Same as getStartDay(). */
    public int getCurrentMonth() {
        return getStartDay();
    }

    /** Same as getStartDay(). */
    public int getCurrentMonthIndex() {
        return getStartDay();
    }

    /** Same as getCurrentMonthTitle(). */
    public String currentMonthName() {
        return getCurrentMonthTitle();
    }

    /** Same as getMonthTitle(String). */
    public String formatMonthYear(String date) {
        return getMonthTitle(date);
    }

    /** Same as getWeek(int). */
    public ArrayList<CalendarHelper> getWeekDays(int offset) {
        return getWeek(offset);
    }

    /** Same as getWeek(int). */
    public ArrayList<CalendarHelper> getWeeksForMonth(int offset) {
        return getWeek(offset);
    }

    /** Same as getWeeksOfMonth(int, String). */
    public ArrayList<CalendarHelper> getWeeks(int firstDayOfWeek, String date) {
        return getWeeksOfMonth(firstDayOfWeek, date);
    }

    /** Same as getWeeksOfMonth(int, String). */
    public static ArrayList<CalendarHelper> getPeriods(int firstDayOfWeek, String date) {
        return getWeeksOfMonth(firstDayOfWeek, date);
    }

    private static CalendarHelper month(Date firstDay) {
        return new CalendarHelper(getMonthFormat().format(firstDay),
                new SimpleDateFormat("yyyy", Locale.ENGLISH).format(firstDay), firstDay);
    }
}
