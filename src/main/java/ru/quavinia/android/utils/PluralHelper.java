package ru.quavinia.android.utils;

import android.content.Context;

/**
 * Plural strings whose format takes the count itself, e.g. "25 лет".
 */
public class PluralHelper {

    public static String getQuantityString2(Context context, int pluralsResId, int count) {
        return context.getResources().getQuantityString(pluralsResId, count, count);
    }
}
