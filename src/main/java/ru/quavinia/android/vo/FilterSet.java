package ru.quavinia.android.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson model of a filter: key/value pairs, e.g. a bonus's audience.
 */
public class FilterSet extends HashMap<String, String> {

    /**
     * True when every pair of this filter is also in the other one.
     */
    public boolean matches(FilterSet other) {
        for (Map.Entry<String, String> entry : entrySet()) {
            if (!other.containsKey(entry.getKey())) {
                return false;
            }
            String value = other.get(entry.getKey());
            if (entry.getValue() == null ? value != null : !entry.getValue().equals(value)) {
                return false;
            }
        }
        return true;
    }
}
