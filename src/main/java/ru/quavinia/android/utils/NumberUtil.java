package ru.quavinia.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats numbers the Russian way: thousands are split by a no-break space, e.g. 12345 becomes
 * "12 345".
 */
public class NumberUtil {

    private static final char NBSP = '\u00A0';
    private static final Pattern NUMBER = Pattern.compile("\\d{4,}");
    private static final Pattern NUMBER_AND_WORD = Pattern.compile("(\\d) (?=\\S)");

    public static String formatNumber(int number) {
        return groupDigits(String.valueOf(Math.abs(number)), number < 0);
    }

    /**
     * Splits the thousands of every number of four or more digits in the text.
     */
    public static String formatNumbersInText(String text) {
        Matcher matcher = NUMBER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(result, groupDigits(matcher.group(), false));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static String formatNumbers(String text) {
        return formatNumbersInText(text);
    }

    /**
     * Like formatNumbersInText, and also keeps a number on one line with the word after it, e.g.
     * "1 000 монет" does not wrap before "монет".
     */
    public static String format(String text) {
        return NUMBER_AND_WORD.matcher(formatNumbersInText(text)).replaceAll("$1" + NBSP);
    }

    private static String groupDigits(String digits, boolean negative) {
        StringBuilder builder = new StringBuilder(digits);
        for (int i = digits.length() - 3; i > 0; i -= 3) {
            builder.insert(i, NBSP);
        }
        if (negative) {
            builder.insert(0, '-');
        }
        return builder.toString();
    }
}
