package ru.quavinia.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionsUtil {

    /**
     * The strings of the list that are neither null nor empty, in their order.
     */
    public static List<String> filterEmpty(List<String> strings) {
        List<String> result = new ArrayList<>();
        for (String string : strings) {
            if (!TextUtils.isEmpty(string)) {
                result.add(string);
            }
        }
        return result;
    }
}
