/*
 * Time parsing and display helpers. Server time strings go through ServerTime to epoch
 * milliseconds. Durations in seconds are split by splitDuration into days, hours, minutes and
 * seconds, then rendered with plural resources, either as the single largest unit or as a
 * "left"/"until" label on a TextView. Timestamps and Dates become relative labels (now, minutes
 * ago, today, yesterday, tomorrow) or dates that show the year only when it differs from the
 * current one. The only shared state is the static formatters and unit constants.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.quavinia.android.vo.ServerTime;
import ru.twentyfouropen.android.R;

public final class TimeUtils {
    /**
     * The static block pins this formatter to Europe/Moscow, while timeFormat and the per-call
     * formatters use the device's default time zone.
     */
    public static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Unit constants for splitDuration: secondsPerDay works out to 86400 and secondsPerHour to
     * 3600.
     */
    private static int secondsPerMinute = 60;
    private static int minutesPerHour = 60;
    private static int hoursPerDay = 24;
    private static int secondsPerDay = secondsPerMinute * minutesPerHour * hoursPerDay;
    private static int secondsPerHour = secondsPerMinute * minutesPerHour;

    static {
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
    }

    public static long parseServerTime(String serverTime) {
        try {
            // A ParseException is reported to Crashlytics and mapped to 0, so callers get the
            // epoch instead of an exception.
            return ServerTime.Companion.parse(serverTime).getTime();
        } catch (ParseException pe) {
            Crashlytics.logException(pe);
            return 0;
        }
    }

    public static CharSequence formatDuration(Context context, int timeLeft) {
        // Only the largest non-zero unit is shown. For example, 90061 seconds splits into 1 day, 1
        // hour, 1 minute and 1 second and formats as one day. Zero or negative input fails every
        // check and returns null.
        TimeAgoInfo timeAgoInfo = splitDuration(timeLeft);
        if (timeAgoInfo.getDays() > 0) {
            return context.getResources().getQuantityString(R.plurals.days, timeAgoInfo.getDays(), timeAgoInfo.getDays());
        } else if (timeAgoInfo.getHours() > 0) {
            return context.getResources().getQuantityString(R.plurals.hours, timeAgoInfo.getHours(), timeAgoInfo.getHours());
        } else if (timeAgoInfo.getMinutes() > 0) {
            return context.getResources().getQuantityString(R.plurals.minutes, timeAgoInfo.getMinutes(), timeAgoInfo.getMinutes());
        } else if (timeAgoInfo.getSeconds() > 0) {
            return context.getResources().getQuantityString(R.plurals.seconds, timeAgoInfo.getSeconds(), timeAgoInfo.getSeconds());
        }
        return null;
    }

    public static String formatTime(long time) {
        return timeFormat.format(time);
    }

    /**
     * @return если timestamp сегодняшний день, то return today, если тот же год, то
     * return 'dd MMMM', иначе 'dd MMMM yyyy'
     */
    public static String formatDayLabel(Context context, long timestamp) {
        // Today is matched by year, month and day of month in the default time zone; a date in the
        // current year is formatted without the year.
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int todayYear = today.get(Calendar.YEAR);
        if (year == todayYear) {
            if (calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                    && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                return context.getString(R.string.today);
            }
            return new SimpleDateFormat("dd MMMM").format(timestamp);
        }
        return new SimpleDateFormat("dd MMMM yyyy").format(timestamp);
    }

    /*
     *  Сегодня - время назад.
     *  Вчера и позавчера - "вчера в" и время, завтра и послезавтра - "завтра в" / "послезавтра в" и время.
     *  Иначе - дата и время, год показываем, если он не текущий.
     */
    public static String formatRelativeDate(Context context, Date time) {
        Date now = new Date();
        String shortTime;

        // DateUtils.isToday compares against the current local day; times from today are handed to
        // formatTimeAgo.
        if (DateUtils.isToday(time.getTime())) {
            shortTime = formatTimeAgo(context, time.getTime());
        } else {
            // Neighbouring days are found by shifting now by 86400000 ms, one day, and comparing
            // year, month and day with the Date getters, which use the default time zone.
            Date yesterday = new Date(now.getTime() - 86400000L);
            Date dayBeforeYesterday = new Date(now.getTime() - 2 * 86400000L);
            Date tomorrow = new Date(now.getTime() + 86400000L);
            Date theDayBeforeTomorrow = new Date(now.getTime() + 2 * 86400000L);

            if ((time.getYear() == yesterday.getYear()) &&
                    (time.getMonth() == yesterday.getMonth()) &&
                    (time.getDate() == yesterday.getDate())) {
                shortTime = String.format("%s %s", context.getString(R.string.yesterday_at), timeFormat.format(time));
            } else if ((time.getYear() == dayBeforeYesterday.getYear()) &&
                    (time.getMonth() == dayBeforeYesterday.getMonth()) &&
                    (time.getDate() == dayBeforeYesterday.getDate())) {
                shortTime = String.format("%s %s", context.getString(R.string.day_before_yesterday_at), timeFormat.format(time));
            } else if ((time.getYear() == tomorrow.getYear()) &&
                    (time.getMonth() == tomorrow.getMonth()) &&
                    (time.getDate() == tomorrow.getDate())) {
                shortTime = String.format("%s %s", context.getString(R.string.tomorrow_at), timeFormat.format(time));
            } else if ((time.getYear() == theDayBeforeTomorrow.getYear()) &&
                    (time.getMonth() == theDayBeforeTomorrow.getMonth()) &&
                    (time.getDate() == theDayBeforeTomorrow.getDate())) {
                shortTime = String.format("%s %s",
                        context.getString(R.string.the_day_before_tomorrow_at),
                        timeFormat.format(time));
            } else {
                SimpleDateFormat sdf;
                // getYear counts from 1900 for both dates, so equality means the same calendar
                // year. The R.string.at text is inserted into the pattern as a quoted literal.
                if  (time.getYear() == now.getYear()) {
                    sdf = new SimpleDateFormat("dd MMMM '" + context.getString(R.string.at) + "' H:mm");
                } else {
                    sdf = new SimpleDateFormat("dd MMMM yyyy '" + context.getString(R.string.at) + "' H:mm");
                }
                shortTime = sdf.format(time);
            }
        }

        return shortTime;
    }

    public static String formatTimeOfDate(Date time) {
        return formatTime(time.getTime());
    }

    /**
     * Holds a duration as split by splitDuration; for non-negative input, hours stay below 24 and
     * minutes and seconds below 60.
     */
    public static class TimeAgoInfo {
        private int days;
        private int hours;
        private int minutes;
        private int seconds;

        TimeAgoInfo(int days, int hours, int minutes, int seconds) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public int getDays() {
            return days;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    public static TimeAgoInfo splitDuration(int seconds) {
        // Each step takes the whole count of one unit and subtracts it from the remainder. For
        // example, 3725 gives 0 days, then 1 hour (remainder 125), then 2 minutes, then 5 seconds.
        int days = seconds / secondsPerDay;
        seconds -= days * secondsPerDay;
        int hours = seconds / secondsPerHour;
        seconds -= hours * secondsPerHour;
        int minutes = seconds / secondsPerMinute;
        seconds -= minutes * secondsPerMinute;

        return new TimeAgoInfo(days, hours, minutes, seconds);
    }

    public static void showTimeLeft(TextView textView, int timeLeft) {
        String date = "";
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        Context context = textView.getContext();
        TimeAgoInfo timeAgoInfo = splitDuration(timeLeft);

        // With a day or more left, the absolute end date (now plus timeLeft seconds, as
        // dd.MM.yyyy) goes into format_until. Under a day, hours or minutes go into format_left.
        // Anything under an hour uses the minutes plural, so 30 seconds shows a count of 0.
        if (timeAgoInfo.getDays() > 0) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.add(java.util.Calendar.SECOND, timeLeft);
            date = context.getString(R.string.format_until, formatter.format(cal.getTime()));
        } else if (timeAgoInfo.getHours() > 0) {
            date = context.getString(R.string.format_left, NumberUtil.formatNumbersInText(context.getResources().getQuantityString(R.plurals.hours,
                    timeAgoInfo.getHours(), timeAgoInfo.getHours())));
        } else
            date = context.getString(R.string.format_left, NumberUtil.formatNumbersInText(context.getResources().getQuantityString(R.plurals.minutes,
                    timeAgoInfo.getMinutes(), timeAgoInfo.getMinutes())));

        textView.setText(date);
        // The view is made visible whichever branch produced the text.
        textView.setVisibility(View.VISIBLE);
    }

    public static long startOfDayMillis(long timeMillis) {
        // Clears the hour, minute, second and millisecond in the default time zone, giving local
        // midnight of the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatTimeAgo(Context context, long timestamp) {

        // Only timestamps from today get relative wording: under 20 seconds is "now", 20 to 119
        // seconds is "minute ago", and under an hour gives the plural minute count (600 seconds
        // gives 10). A time later today gives a negative difference and also shows "now".
        // Everything else falls through to the clock time from DateUtils.
        if (DateUtils.isToday(timestamp)) {
            int timeAgo = (int) ((System.currentTimeMillis() - timestamp) / 1000);
            int timeAgoMinutes = timeAgo / 60;
            if (timeAgo < 20) {
                return context.getString(R.string.now);
            } else if (timeAgoMinutes <= 1) {
                return context.getString(R.string.minute_ago);
            } else if (timeAgo < 3600) {
                return context.getResources().getQuantityString(R.plurals.minutes_ago, timeAgoMinutes, timeAgoMinutes);
            }
        }
        return DateUtils.formatDateTime(context,
                timestamp,
                DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatShortDate(Context context, Date date) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
        SimpleDateFormat dateYearFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar now = Calendar.getInstance();
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        // These are plain field differences, not distances. A date from an earlier year shows with
        // its year, an earlier month of the same year without it, and the previous day of the same
        // month as "yesterday". Everything else shows as HH:mm.
        int yearDifference = now.get(Calendar.YEAR) - calDate.get(Calendar.YEAR);
        int monthDifference = now.get(Calendar.MONTH) - calDate.get(Calendar.MONTH);
        int dayDifference = now.get(Calendar.DAY_OF_MONTH) - calDate.get(Calendar.DAY_OF_MONTH);
        String shortDate;
        if (yearDifference > 0) {
            shortDate = dateYearFormat.format(date);
        } else if (monthDifference > 0) {
            shortDate = dateFormat.format(date);
        } else if (dayDifference == 1) {
            shortDate = context.getString(R.string.yesterday);
        } else {
            shortDate = timeFormat.format(date);
        }
        return shortDate;
    }

    /**
     * Day label of a list section, as formatDayLabel.
     */
    public static String formatDate(Context context, long timestamp) {
        return formatDayLabel(context, timestamp);
    }

    public static String getDateTitle(Context context, Date date) {
        return formatDayLabel(context, date.getTime());
    }

    public static Date startOfDay(Date date) {
        return new Date(startOfDayMillis(date.getTime()));
    }
}
