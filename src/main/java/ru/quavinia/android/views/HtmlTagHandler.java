/*
 * Html.fromHtml calls handleTag for each opening and each closing tag it does not handle itself,
 * always writing into the same Editable. The handler keeps no fields, so the point where an
 * unclosed strike-through began is remembered by a marker span left inside the output. Lists get a
 * line break at both their ends, and every item starts on a line of its own.
 */
package ru.quavinia.android.views;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the site tags that Html.fromHtml leaves out: list items become bulleted lines, and
 * s, strike and del strike their text through.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Both the opening and the closing list tag break the line, so the list stands apart from
        // the text around it; newLine adds nothing at a line start, so nested lists do not stack
        // blank lines.
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            newLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            newLine(output);
            // Only the opening li writes the bullet; the closing one just ends the line.
            if (opening) {
                output.append("\u2022 ");
            }
        } else if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("del")) {
            if (opening) {
                // A zero-length mark at the start, stretched over the text when the tag closes.
                output.setSpan(new StrikethroughSpan(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else {
                // Takes the last mark getSpans returns that still carries SPAN_MARK_MARK; finished
                // spans are EXCLUSIVE_EXCLUSIVE, so they are skipped.
                StrikethroughSpan[] marks = output.getSpans(0, output.length(), StrikethroughSpan.class);
                for (int i = marks.length - 1; i >= 0; i--) {
                    if (output.getSpanFlags(marks[i]) == Spannable.SPAN_MARK_MARK) {
                        int start = output.getSpanStart(marks[i]);
                        output.removeSpan(marks[i]);
                        // A tag that enclosed no text loses its mark and gets no empty span.
                        if (start != output.length()) {
                            output.setSpan(new StrikethroughSpan(), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Breaks the line only when there is text that does not already end in a newline, so a list at
     * the very start adds no leading blank line.
     */
    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
