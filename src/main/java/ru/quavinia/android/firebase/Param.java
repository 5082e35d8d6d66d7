package ru.quavinia.android.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;

/**
 * Immutable key/value pair for analytics events. The constructor is private, so values can only be
 * String, boxed Long or boxed Boolean.
 */
public class Param {

    /**
     * Shared constants are reused across events. This works only because Param cannot change after
     * construction.
     */
    public static final Param swipeMenuParam = ofString(FirebaseAnalytics.Param.METHOD, "swipe_menu");
    public static final Param contextMenuParam = ofString(FirebaseAnalytics.Param.METHOD, "context_menu");

    public final String key;
    public final Serializable value;

    private Param(String key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public static Param forSource(String source) {
        return ofString("source", source);
    }

    public static Param ofLong(String key, long value) {
        return new Param(key, value);
    }

    public static Param ofString(String key, String value) {
        return new Param(key, value);
    }

    public static Param ofBoolean(String key, boolean value) {
        return new Param(key, value);
    }
}
