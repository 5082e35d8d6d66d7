/*
 * Builds a two-line styled text: the main text, then, if a subtitle is given, a newline and the
 * subtitle. The subtitle's numbers are formatted by NumberUtil, and it is drawn at 80% size in the
 * white54 color.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;

import ru.twentyfouropen.android.R;

public class TextHelper {

    public static CharSequence formatWithSubtitle(Context context, String text, String subtitle) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (subtitle != null) {
            builder.append("\n");
            // start is taken after the newline, so both spans cover only the subtitle and the main
            // line keeps its plain style.
            int start = builder.length();
            builder.append(NumberUtil.formatNumbersInText(subtitle));
            builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white54)),
                    start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
