package ru.quavinia.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The site writes a smiley as an element of its own whose title holds the smiley's text, e.g.
 * {@code <sm_12 title="улыбка"></sm_12>}. A TextView cannot show such elements, so they are turned
 * into their text, set in italics.
 */
public class SmileUtils {

    private static final Pattern SMILE = Pattern.compile(
            "<(sm_\\w+)\\b[^>]*?\\btitle=\"([^\"]*)\"[^>]*>(?:\\s*</\\1>)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * The text shown for a smiley with this title.
     */
    public static String getSmileText(String title) {
        return title.trim();
    }

    public static String processSmiles(String html) {
        Matcher matcher = SMILE.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String text = getSmileText(matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(text.isEmpty() ? "" : "<i>" + text + "</i>"));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static String replaceSmiles(String html) {
        return processSmiles(html);
    }
}
