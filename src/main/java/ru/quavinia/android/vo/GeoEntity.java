/*
 * Id and enabled flag shared by City and Country.
 */
package ru.quavinia.android.vo;

public interface GeoEntity {
    Long getId();
    Boolean getEnabled();
}
