/*
 * Holds a country with id, name, enabled flag and sort position; toString gives the name.
 */
package ru.quavinia.android.vo;

public class Country implements GeoEntity {

    private String name;
    private Long countryId;
    private Integer position;
    private boolean enabled;

    public Country(Long countryId, String name, boolean enabled, Integer position){
        this.countryId = countryId;
        this.name = name;
        this.enabled = enabled;
        this.position = position;
    }

    @Override
    public Boolean getEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public Integer getPosition() {
        return position;
    }

    @Override
    public Long getId() {
        return countryId;
    }

    public String toString(){
        // Gives the name, so widgets that call toString show it.
        return getName();
    }
}
