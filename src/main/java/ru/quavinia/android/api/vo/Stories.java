/*
 * Gson wrapper that turns the "items" array into a list of Story objects.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Story;

/**
 * Stories of the carousel ("story").
 */
public class Stories {
    /**
     * Null, not an empty list, when "items" is missing.
     */
    @SerializedName("items")
    private List<Story> items;

    public List<Story> getItems() {
        return items;
    }
}
