/*
 * Converts a Date to epoch milliseconds and back for storage, passing null through unchanged in
 * both directions.
 */
package ru.quavinia.android.database;

import java.util.Date;

class DateConverter {

    public static Date longToDate(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToLong(Date date) {
        return date == null ? null : date.getTime();
    }

}
