/*
 * UserUtil.getBirthdayText must compare a birthday against Moscow's calendar date, not the
 * device's. The test moves the JVM default time zone west of Moscow, first checks "today" and then
 * "after 1 day", and restores the zone in finally. Birthdays come from moscowDate, which formats a
 * Moscow date with a fixed year.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.quavinia.android.TestApp;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UserUtilTest {

    /** A profile's birthday label counts days by Moscow's calendar on a device hours west of Moscow. */
    @Test
    public void birthdayLabelFollowsMoscowsCalendarInOtherZones() {
        Context context = RuntimeEnvironment.getApplication();
        TimeZone device = TimeZone.getDefault();
        try {
            // At 01:00 in Moscow (UTC+3) the time in GMT-05:00 is 17:00 on the previous day, so
            // only a Moscow-based comparison gives "today".
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
            assertEquals(context.getString(R.string.user_birthday_today), UserUtil.getBirthdayText(context, moscowDate(0)));

            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
            // The expected text is user_birthday_after filled with the quantity-1 form of the days
            // plural.
            String tomorrow = String.format(context.getString(R.string.user_birthday_after),
                    context.getResources().getQuantityString(R.plurals.days, 1, 1));
            assertEquals(tomorrow, UserUtil.getBirthdayText(context, moscowDate(1)));
        } finally {
            // The default time zone is JVM-wide, so leaving it changed would affect the tests that
            // run later.
            TimeZone.setDefault(device);
        }
    }

    /** The birthday in "yyyy-MM-dd" that falls the given number of days after today in Moscow. */
    private static String moscowDate(int days) {
        // Only the quoted-free letters MM and dd are pattern fields; the digits 1992 are printed
        // literally. For a Moscow date of 14 March this gives "1992-03-14".
        SimpleDateFormat format = new SimpleDateFormat("1992-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        // The long literal makes the multiplication run in long arithmetic; moscowDate(1) adds
        // exactly 24 hours.
        return format.format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }
}
