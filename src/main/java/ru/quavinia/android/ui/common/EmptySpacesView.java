package ru.quavinia.android.ui.common;

/**
 * Marker for view holders that GridSpacesItemDecoration gives no spacing.
 */
public interface EmptySpacesView {
}
