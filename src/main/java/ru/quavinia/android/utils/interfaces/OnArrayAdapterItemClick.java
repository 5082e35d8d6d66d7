/*
 * Callback receiving the clicked item of an array adapter.
 */
package ru.quavinia.android.utils.interfaces;

public interface OnArrayAdapterItemClick<T> {
    void onItemClick(T t);
}
