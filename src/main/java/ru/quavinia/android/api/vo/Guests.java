package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Guest;

/**
 * Page of my visitors ("guests"); the last timestamp is the key of the next page.
 */
public class Guests {
    @SerializedName("guests")
    private List<Guest> items;

    @SerializedName("last_tms_unix")
    private Long lastTimestamp;

    public List<Guest> getItems() {
        return items;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }
}
