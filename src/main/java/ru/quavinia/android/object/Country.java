package ru.quavinia.android.object;

import com.google.gson.annotations.SerializedName;

/**
 * Country of the geo lists ("info/geo/country"): Gson maps the JSON keys country_id and country onto these
 * fields.
 */
public class Country {
    @SerializedName("country_id")
    private Long id;
    @SerializedName("country")
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
