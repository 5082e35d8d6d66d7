/*
 * Shows a stored time value as formatted text on a TextView. setTime keeps the raw value in the
 * time field and hands the result of formatTime to the TextView. So getText returns the raw value,
 * while getTime returns the text that is shown. The mode comes from the first styleable attribute
 * or from setFormat. Mode 1 and any unknown mode give relative phrases built from string
 * resources, 2 gives hour and minutes, 3 gives day and month, and 4 gives epoch milliseconds.
 * Input is either whole seconds since the epoch or a JDBC timestamp string.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.twentyfouropen.android.R;

@Deprecated
public class TimeView extends TextView {

    /**
     * Shared by every instance for the "today/yesterday at" suffixes; SimpleDateFormat keeps
     * internal state, so it should only be used from the UI thread.
     */
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private long serverTime = 0;
    private long timeDifference = 0;
    /**
     * Mode 1 (relative phrases) until the attribute or setFormat changes it.
     */
    protected int format = 1;
    /**
     * Raw value last passed to setTime; null until the first call.
     */
    protected CharSequence time;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TimeView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    protected void applyAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the first attribute of the TimeView styleable. When it is present, it
        // replaces format, and a positive mode reformats the layout's text, e.g. text "1700000000"
        // becomes a relative phrase. Zero or a negative value leaves the text as it was.
        final TypedArray At = context.obtainStyledAttributes(attrs, R.styleable.TimeView);
        if (At.hasValue(0)) {
            format = At.getInteger(0, 0);
            if (format > 0)
                setTime(super.getText());
        }
        // Must come after all reads; the TypedArray is handed back to the framework.
        At.recycle();
    }

    protected CharSequence formatTime(CharSequence time) {
        return formatTime(time, format);
    }

    /**
     * Shifts an instant by the device's raw offset minus the named zone's raw offset; e.g. a
     * device at UTC+0 and a zone at +3h takes 3 hours off. Only timestamp strings pass through
     * here.
     */
    private long toMoscowTime(long localTime){
        return localTime + Calendar.getInstance().getTimeZone().getRawOffset() - TimeZone.getTimeZone("Europe/Moscow").getRawOffset();
    }

    protected CharSequence formatTime(CharSequence time, int _format) {
        // A null time makes toString throw, the catch keeps "0", and that parses as 0 seconds, the
        // epoch.
        String date = "0";
        Date ISODate = null;
        try {
            date = time.toString();
        } catch (Exception ignored) {

        }
        try {
            // Numeric input is seconds: "1700000000" becomes 1700000000000 ms. Anything else goes
            // to Timestamp.valueOf, which takes "yyyy-[m]m-[d]d hh:mm:ss[.f...]"; if that also
            // fails, the result is an empty string.
            long millis = Long.valueOf(date) * 1000L;
            ISODate = new Date(millis);

        } catch (NumberFormatException ne) {
            try {
                Timestamp timestamp = Timestamp.valueOf(date);
                ISODate = new Date(toMoscowTime(timestamp.getTime()));
            } catch (Exception ex) {
                return "";
            }
        }
        switch (_format) {
            // "20:35"
            case 2:
                // Unpadded hour: 9:05 rather than 09:05.
                return new SimpleDateFormat("H:mm").format(ISODate);

            // "06 ноября"
            case 3:
                // The year is added only when it differs from now; Date.getYear counts from 1900
                // on both sides, so the comparison holds.
                Date now = new Date();
                return ISODate.getYear() == now.getYear() ? new SimpleDateFormat("dd MMMM").format(ISODate) : new SimpleDateFormat("dd MMMM yyyy").format(ISODate);

            case 4:
                // Epoch milliseconds as decimal text, e.g. input "1" gives "1000".
                return String.valueOf(ISODate.getTime());

            // "5 минут назад", "вчера в 22:10" и тд.
            case 1:
            default:
                // Returned unchanged if any step below throws.
                String val = "никогда";
                try {
                    Date currentDate = new Date();

                    if (DateUtils.isToday(ISODate.getTime())) {
                        // Absolute difference, so a later time today is measured like an earlier
                        // one. The division by 1000 is on longs before Math.round, so the seconds
                        // are already truncated.
                        int seconds = Math.round(Math.abs((currentDate.getTime() - ISODate.getTime()) / 1000));
                        // Under 20 seconds counts as now.
                        if (seconds < 20)
                            return getContext().getString(R.string.now);
                        // Under an hour gives a minute count; an hour or more today goes on to
                        // "today at HH:mm".
                        if (seconds < 60 || seconds < 3600) {
                            int minutes = seconds / 60;
                            // The suffix resource follows the count. 0 or 1 minute and counts
                            // ending in 1 (21, 31, 41, 51) use minute_ago. 10 to 20 and multiples
                            // of ten use minutes_ago. Counts ending in 2 to 4 use low_minutes_ago.
                            // The rest use minutes_ago, e.g. 23 gives low_minutes_ago and 25 gives
                            // minutes_ago.
                            if (seconds < 60 || minutes == 1)
                                return getContext().getString(R.string.minute_ago);
                            else if (minutes > 9 && minutes < 21)
                                return String.format("%d %s", minutes, getContext().getString(R.string.minutes_ago));
                            else if (minutes % 10 == 0)
                                return String.format("%d %s", minutes, getContext().getString(R.string.minutes_ago));
                            else if (minutes % 10 < 2)
                                return String.format("%d %s", minutes, getContext().getString(R.string.minute_ago));
                            else if (minutes % 10 < 5)
                                return String.format("%d %s", minutes, getContext().getString(R.string.low_minutes_ago));
                            return String.format("%d %s", minutes, getContext().getString(R.string.minutes_ago));
                        }
                        // At least an hour away but still today.
                        return String.format("%s %s", getContext().getString(R.string.today_at), timeFormat.format(ISODate));
                    }

                    // Neighbour days are found by moving now by whole 24-hour steps and comparing
                    // year, month and day. They are checked as yesterday, the day before,
                    // tomorrow, then the day after, and the first match wins.
                    Date yesterday = new Date(currentDate.getTime() - (1000L * 60L * 60L * 24L));
                    if (ISODate.getYear() == yesterday.getYear() && ISODate.getMonth() == yesterday.getMonth() && ISODate.getDate() == yesterday.getDate()) {
                        return String.format("%s %s", getContext().getString(R.string.yesterday_at), timeFormat.format(ISODate));
                    }

                    Date thedayBeforeYesterday = new Date(currentDate.getTime() - (1000L * 60L * 60L * 48L));
                    if (ISODate.getYear() == thedayBeforeYesterday.getYear() && ISODate.getMonth() == thedayBeforeYesterday.getMonth() && ISODate.getDate() == thedayBeforeYesterday.getDate()) {
                        return String.format("%s %s", getContext().getString(R.string.day_before_yesterday_at), timeFormat.format(ISODate));
                    }

                    Date tomorrow = new Date(currentDate.getTime() + (1000L * 60L * 60L * 24L));
                    if (ISODate.getYear() == tomorrow.getYear() && ISODate.getMonth() == tomorrow.getMonth() && ISODate.getDate() == tomorrow.getDate()) {
                        return String.format("%s %s", getContext().getString(R.string.tomorrow_at), timeFormat.format(ISODate));
                    }

                    Date daafter = new Date(currentDate.getTime() + (1000L * 60L * 60L * 48L));
                    if (ISODate.getYear() == daafter.getYear() && ISODate.getMonth() == daafter.getMonth() && ISODate.getDate() == daafter.getDate()) {
                        return String.format("%s %s", getContext().getString(R.string.the_day_before_tomorrow_at), timeFormat.format(ISODate));
                    }

                    // All other dates give day, month name and time, with the year only when it
                    // differs. The "at" word is quoted so SimpleDateFormat prints it as literal
                    // text.
                    SimpleDateFormat format;
                    if (ISODate.getYear() == currentDate.getYear()) {
                        format = new SimpleDateFormat("dd MMMM '" + getContext().getString(R.string.at) + "' H:mm");
                    } else {
                        format = new SimpleDateFormat("dd MMMM yyyy '" + getContext().getString(R.string.at) + "' H:mm");
                    }

                    val = format.format(ISODate);
                } catch (Exception ex) {

                }
                return val;
        }
    }

    public int getFormat() {
        return format;
    }

    /**
     * Returns the raw value from setTime, not the text on screen; getTime gives the shown text.
     */
    @Override
    public CharSequence getText() {
        return time;
    }

    /**
     * The formatted text as held by the TextView.
     */
    public CharSequence getTime() {
        return super.getText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only stored; the shown text changes on the next setTime.
     */
    public void setFormat(int f) {
        format = f;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * The raw value is stored first so getText sees it, then the text is formatted with the
     * current mode.
     */
    public void setTime(CharSequence time) {
        this.time = time;
        super.setText(formatTime(time));
    }

    public void setTimeDifference(long difference) {
        timeDifference = difference;
    }
}
