/*
 * Immutable key-value pair for analytics events. The value is Serializable so that AnalyticsUtils
 * can put it straight into a Bundle and a Yandex map. Every factory ends in the private
 * constructor, with long and boolean values autoboxed. The constants preset METHOD values, and
 * some are aliases of the same instance.
 */
package ru.quavinia.android.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;

public class Param {

    public static final Param swipeMenuParam = ofString(FirebaseAnalytics.Param.METHOD, "swipe_menu");
    public static final Param contextMenuParam = ofString(FirebaseAnalytics.Param.METHOD, "context_menu");
    /**
     * CONTEXT_MENU and VIA_CONTEXT_MENU are the same object as contextMenuParam, and VIA_BUTTON is
     * the same object as BUTTON.
     */
    public static final Param CONTEXT_MENU = contextMenuParam;
    public static final Param BUTTON = ofString(FirebaseAnalytics.Param.METHOD, "button");
    public static final Param DELETE_BUTTON = ofString(FirebaseAnalytics.Param.METHOD, "delete_button");
    public static final Param DELETE_BY_BUTTON = ofString(FirebaseAnalytics.Param.METHOD, "delete_by_button");
    public static final Param DELETE_BY_MENU = ofString(FirebaseAnalytics.Param.METHOD, "delete_by_menu");
    public static final Param VIA_BUTTON = BUTTON;
    public static final Param VIA_CONTEXT_MENU = contextMenuParam;

    public final String key;
    public final Serializable value;

    private Param(String key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public static Param forSource(String source) {
        return ofString("source", source);
    }

    /**
     * With one argument the string is the value of a "source" key, not a key; of("feed") equals
     * forSource("feed").
     */
    public static Param of(String source) {
        return forSource(source);
    }

    public static Param create(String key, String value) {
        return ofString(key, value);
    }

    public static Param of(String key, String value) {
        return ofString(key, value);
    }

    public static Param of(String key, long value) {
        return ofLong(key, value);
    }

    public static Param of(String key, boolean value) {
        return ofBoolean(key, value);
    }

    /**
     * The long is boxed to a Long here, so Firebase receives a numeric value, not a string.
     */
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
