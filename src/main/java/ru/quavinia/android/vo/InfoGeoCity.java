package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.object.City;

/**
 * Gson model of the city list: the top entries first, then all.
 */
public class InfoGeoCity {
    @SerializedName("city_top") private List<City> topItems;
    @SerializedName("city") private List<City> items;

    public List<City> getTopItems() {
        return topItems;
    }

    public List<City> getItems() {
        return items;
    }
}
