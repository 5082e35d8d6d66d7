/*
 * Callback receiving a clicked recycler item and its position.
 */
package ru.quavinia.android.utils.interfaces;

public interface OnRecyclerViewClickCallback<T> {
    void onRecyclerItemClick(T object, int position);
}
