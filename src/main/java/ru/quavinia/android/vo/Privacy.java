package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the privacy settings; in_search set means hidden from search.
 */
public class Privacy {
    @SerializedName("in_search") private boolean hiddenFromSearch;
    @SerializedName("blur_photo") private boolean incognito;

    public boolean isHiddenFromSearch() {
        return hiddenFromSearch;
    }

    public boolean isIncognito() {
        return incognito;
    }
}
