/*
 * Holds a city with id, name, owning country id, enabled flag and sort position; toString gives
 * the name.
 */
package ru.quavinia.android.vo;

public class City implements GeoEntity {

    private String name;
    private Long countryId, cityId;
    private boolean enabled;
    private Integer position;

    public City(Long cityId, String name, Long countryId, boolean enabled, Integer position){
        this.cityId = cityId;
        this.name = name;
        this.countryId = countryId;
        this.enabled = enabled;
        this.position = position;
    }

    @Override
    public Boolean getEnabled() {
        // The primitive field is boxed to fit GeoEntity's Boolean.
        return enabled;
    }

    public String getName() {
        return name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Integer getPosition() {
        return position;
    }

    @Override
    public Long getId() {
        return cityId;
    }

    public String toString(){
        return getName();
    }
}
