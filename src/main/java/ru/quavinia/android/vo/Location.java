package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a place found for coordinates.
 */
public class Location {
    @SerializedName("city_id") private int cityId;
    @SerializedName("region_id") private int regionId;
    @SerializedName("country_id") private int countryId;
    @SerializedName("city_name") private String cityName;
    @SerializedName("region_name") private String regionName;
    @SerializedName("country_name") private String countryName;

    public int getCityId() {
        return cityId;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * The city name, followed by the country name when there is one.
     */
    @Override
    public String toString() {
        return countryName == null || countryName.isEmpty() ? cityName : cityName + ", " + countryName;
    }
}
