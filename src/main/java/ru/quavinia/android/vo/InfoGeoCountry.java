package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.object.Country;

/**
 * Gson model of the country list: the top entries first, then all.
 */
public class InfoGeoCountry {
    @SerializedName("country_top") private List<Country> topItems;
    @SerializedName("country") private List<Country> items;

    public List<Country> getTopItems() {
        return topItems;
    }

    public List<Country> getItems() {
        return items;
    }
}
