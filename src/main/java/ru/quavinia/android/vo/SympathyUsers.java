package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a page of sympathy candidates; nextCursor is the cursor of the next page.
 */
public class SympathyUsers {
    @SerializedName("users") private List<SympathyUser> users;
    @SerializedName("has_next") private boolean hasNext;
    @SerializedName("ps_next") private String nextCursor;

    public List<SympathyUser> getUsers() {
        return users;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public String getNextCursor() {
        return nextCursor;
    }
}
