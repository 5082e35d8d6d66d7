/*
 * Selects in a Spinner the first adapter item that equals a value or satisfies a Guava Predicate.
 * When nothing matches, the current selection is left unchanged.
 */
package ru.quavinia.android.utils;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.common.base.Predicate;

public class SpinnerHelper {
    public static <T> void selectByValue(Spinner spinner, ArrayAdapter<T> adapter, T value) {
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            // equals is called on the argument, so a null value throws NullPointerException, while
            // null adapter items are compared without error.
            if (value.equals(adapter.getItem(i))) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public static <T> void selectByPredicate(Spinner spinner, ArrayAdapter<T> adapter, Predicate<T> predicate) {
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            if (predicate.apply(adapter.getItem(i))) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}
