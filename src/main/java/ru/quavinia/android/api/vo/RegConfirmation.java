/*
 * Gson model of the registration prefill: gender, birthday, place ids from country down to city, a
 * Location, and whether gender is hidden. Each getter returns the parsed value unchanged.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.Location;

/**
 * Prefill of the questionnaire after registration ("registration#get-confirmation-form"). Place
 * ids are null while unknown.
 */
public class RegConfirmation {
    @SerializedName("gender")
    private String gender;

    @SerializedName("birthday")
    private CalendarDate birthday;

    /**
     * The boxed Long type lets a missing or null id stay null instead of becoming 0.
     */
    @SerializedName("country_id")
    private Long countryId;

    @SerializedName("region_id")
    private Long regionId;

    @SerializedName("city_id")
    private Long cityId;

    @SerializedName("location")
    private Location location;

    /**
     * Primitive boolean, so a missing key reads as false.
     */
    @SerializedName("gender_hidden")
    private boolean genderHidden;

    public String getGender() {
        return gender;
    }

    public CalendarDate getBirthday() {
        return birthday;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Long getRegionId() {
        return regionId;
    }

    public Long getCityId() {
        return cityId;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isGenderHidden() {
        return genderHidden;
    }
}
