package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.object.Region;

/**
 * Gson model of the region list: the top entries first, then all.
 */
public class InfoGeoRegion {
    @SerializedName("region_top") private List<Region> topItems;
    @SerializedName("region") private List<Region> items;

    public List<Region> getTopItems() {
        return topItems;
    }

    public List<Region> getItems() {
        return items;
    }
}
