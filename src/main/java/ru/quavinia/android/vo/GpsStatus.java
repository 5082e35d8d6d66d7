/*
 * Two states of GPS: on or off.
 */
package ru.quavinia.android.vo;

public enum GpsStatus {
    ENABLED, DISABLED
}
