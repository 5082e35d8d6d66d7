package ru.quavinia.android.object;

import com.google.gson.annotations.SerializedName;

/**
 * City of the geo lists ("info/geo/city"): Gson maps the JSON keys city_id and city onto these
 * fields.
 */
public class City {
    @SerializedName("city_id")
    private Long id;
    @SerializedName("city")
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
