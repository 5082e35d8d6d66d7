package ru.quavinia.android.ui.common;

/**
 * Click callback that passes the clicked item.
 */
public interface OnClickListener<T> {
  void onClick(T item);
}
