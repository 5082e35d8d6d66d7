/*
 * Carries the sympathy filter in both directions: Gson fills it from the server's keys, and the
 * eight-argument constructor builds one directly, with each getter returning its field unchanged.
 * Every field is a boxed type, so a key missing from the JSON or a null constructor argument stays
 * null, e.g. no upper age bound or no metro.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the sympathy filter: age range, place and the goal and target codes.
 */
public class SympathySettings {
    @SerializedName("age_from") private Integer ageFrom;
    @SerializedName("age_to") private Integer ageTo;
    @SerializedName("place_country") private Long countryId;
    @SerializedName("place_region") private Long regionId;
    @SerializedName("place_city") private Long cityId;
    @SerializedName("place_metro") private Long metroId;
    /**
     * The JSON key starget fills goal while target fills target; the two keys differ by one
     * letter, so mixing them up swaps the two codes.
     */
    @SerializedName("starget") private String goal;
    @SerializedName("target") private String target;

    public SympathySettings(Integer ageFrom, Integer ageTo, Long countryId, Long regionId, Long cityId, Long metroId, String goal, String target) {
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
        this.countryId = countryId;
        this.regionId = regionId;
        this.cityId = cityId;
        this.metroId = metroId;
        this.goal = goal;
        this.target = target;
    }

    public Integer getAgeFrom() {
        return ageFrom;
    }

    public Integer getAgeTo() {
        return ageTo;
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

    public Long getMetroId() {
        return metroId;
    }

    public String getGoal() {
        return goal;
    }

    public String getTarget() {
        return target;
    }
}
