package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the calendar list rows. Server dates are "yyyy-MM-dd" or
 * "yyyy-MM-dd'T'HH:mm:ss..." (anything after the seconds is ignored); text that does not parse is
 * shown as it is.
 */
final class CalendarRowFormat {

    private CalendarRowFormat() {
    }

    /** "15 Mar 2024" for a date or a date and time. */
    static String day(String value) {
        Date date = parse(value);
        return date == null ? value : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);
    }

    /** "15 Mar, 10:00 AM - 04:00 PM" when both ends are on one day, otherwise both ends in full. */
    static String dateRange(String start, String end) {
        Date from = parse(start);
        Date to = parse(end);
        if (from == null || to == null) {
            return start;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        if (dayFormat.format(from).equals(dayFormat.format(to))) {
            return dayFormat.format(from) + ", " + timeFormat.format(from) + " - " + timeFormat.format(to);
        }
        return dayFormat.format(from) + ", " + timeFormat.format(from) + " - " + dayFormat.format(to) + ", " + timeFormat.format(to);
    }

    private static Date parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            if (value.length() > 10) {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(value);
            }
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
