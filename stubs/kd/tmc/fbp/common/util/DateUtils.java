// Replacement of the treasury base library (kd.tmc.fbp): date utilities
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers: today's date, parsing and formatting, and the term between two dates.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** Today at 00:00:00.000 in the default time zone. */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Parses a date text with a SimpleDateFormat pattern such as "yyyy-MM-dd".
     *
     * @throws IllegalArgumentException when the text does not match the pattern
     */
    public static Date stringToDate(String dateStr, String format) {
        try {
            return new SimpleDateFormat(format).parse(dateStr);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse date '" + dateStr + "' with format " + format, e);
        }
    }

    /** Formats a date with a SimpleDateFormat pattern; null gives null. */
    public static String formatString(Date date, String format) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Term from startDate to endDate in the term format nYnMnD (e.g. 1Y2M3D), counting whole
     * years, then whole months, then the remaining days; zero parts are left out, and equal dates
     * give "0D". Only the calendar dates count, not the time of day. Returns null when a date is
     * missing or endDate is before startDate.
     */
    public static String getDiff_ymd(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return null;
        }
        LocalDate start = toLocalDate(startDate);
        LocalDate end = toLocalDate(endDate);
        if (end.isBefore(start)) {
            return null;
        }
        Period period = Period.between(start, end);
        StringBuilder term = new StringBuilder();
        if (period.getYears() > 0) {
            term.append(period.getYears()).append('Y');
        }
        if (period.getMonths() > 0) {
            term.append(period.getMonths()).append('M');
        }
        if (period.getDays() > 0 || term.length() == 0) {
            term.append(period.getDays()).append('D');
        }
        return term.toString();
    }

    private static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
