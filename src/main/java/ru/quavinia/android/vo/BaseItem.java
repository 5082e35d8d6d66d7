/*
 * Marker interface with no methods.
 */
package ru.quavinia.android.vo;

public interface BaseItem {
}
