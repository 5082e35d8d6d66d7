/*
 * Reduces the device locale to one of two language codes: a fixed set of languages maps to
 * cisLanguageCode and all others to defaultLanguageCode.
 */
package ru.quavinia.android.utils;

import java.util.Locale;

public final class LangHelper {

    public static String cisLanguageCode = "ru";

    public static String defaultLanguageCode = "en";

    public static String getCurrentLanguage() {
        return mapLanguage(Locale.getDefault().getLanguage());
    }

    /**
     * Matching is exact and case-sensitive: "uk" gives "ru", "de" gives "en", "RU" gives "en". A
     * null language throws NullPointerException from the switch.
     */
    public static String mapLanguage(String language) {
        switch (language) {
            case "ru": return LangHelper.cisLanguageCode;
            case "az": return LangHelper.cisLanguageCode;
            case "ka": return LangHelper.cisLanguageCode;
            case "be": return LangHelper.cisLanguageCode;
            case "kk": return LangHelper.cisLanguageCode;
            case "tk": return LangHelper.cisLanguageCode;
            case "uk": return LangHelper.cisLanguageCode;
            default: return LangHelper.defaultLanguageCode;
        }
    }

}
