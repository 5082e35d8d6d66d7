/*
 * Reports caught exceptions to Crashlytics, optionally tagging the report with one custom key and
 * its value.
 */
package ru.quavinia.android.log;

import com.crashlytics.android.Crashlytics;

public class LogUtils {

    public static void logException(final Throwable throwable, final String key,
                                    final long val) {
        // The key is set before the exception is logged so that it shows in that report; it also
        // stays set for later reports.
        Crashlytics.setLong(key, val);
        Crashlytics.logException(throwable);
    }

    public static void logException(final Throwable throwable, final String key,
                                    final String val) {
        Crashlytics.setString(key, val);
        Crashlytics.logException(throwable);
    }

    public static void logException(final Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
