/*
 * Adapter base that holds a list of items and rebinds the whole list on every change.
 */
package ru.quavinia.android.ui.common;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Базовый класс для адаптера со списком элементов
 */
@Deprecated
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

  protected List<T> items = null;

  /**
   * Makes a new list on first use. After setItems, it appends into the list object the caller
   * passed in.
   */
  public void addItems(List<T> items) {
    if (this.items == null) {
      this.items = new ArrayList<>();
    }
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  public void setItems(List<T> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public T getItem(int position) {
    // Returns null while no list is set. A position outside the list throws.
    return items == null ? null : items.get(position);
  }

}
