package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a page of a sympathy list; nextKey is the cursor of the next page.
 */
public class SympathyList<T> {
    @SerializedName("items") private List<T> items;
    @SerializedName("is_last_page") private boolean lastPage;
    @SerializedName("ps_next") private String nextKey;

    public List<T> getItems() {
        return items;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public String getNextKey() {
        return nextKey;
    }
}
