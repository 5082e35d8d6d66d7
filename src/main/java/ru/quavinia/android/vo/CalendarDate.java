/*
 * Wraps a Calendar in the default time zone, built from a "yyyy-MM-dd" string or from year, month
 * and day, and prints in the same pattern. Every parse and format locks the shared formatter
 * because SimpleDateFormat keeps internal state.
 */
package ru.quavinia.android.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarDate {


    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final Calendar calendar;

    public CalendarDate(String date) throws ParseException {
        calendar = Calendar.getInstance();
        synchronized (dateFormat) {
            // Text that does not match throws ParseException, e.g. "2024/01/05".
            calendar.setTimeInMillis(dateFormat.parse(date).getTime());
        }
    }

    public CalendarDate(int year, int month, int day) {
        calendar = Calendar.getInstance();
        // month is zero-based as in Calendar (0 is January); hour, minute and second keep the
        // current time's values.
        calendar.set(year, month, day);
    }


    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    @Override
    public String toString() {
        synchronized (dateFormat) {
            return dateFormat.format(calendar.getTime());
        }
    }
}
