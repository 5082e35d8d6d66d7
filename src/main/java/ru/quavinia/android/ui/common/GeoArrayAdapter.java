/*
 * Adapter for GeoEntity items whose drop-down rows show enabled entries in bold and the rest in
 * regular weight. Item ids are the entities' own ids.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.quavinia.android.vo.GeoEntity;

public class GeoArrayAdapter<T extends GeoEntity> extends ArrayAdapter<T> {

  private Typeface regularTypeface;
  private Typeface boldTypeface;

  public GeoArrayAdapter(Context context, int resource, List<T> objects) {
    super(context, resource, objects);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    GeoEntity item = getItem(position);
    // Drop-down rows are built with getView too, so they share the adapter's resource layout,
    // which must be a plain TextView.
    View view = super.getView(position, convertView, parent);
    TextView textView = (TextView) view;

    // Both typefaces are built once from the first row's typeface and then reused for every row.
    if (boldTypeface == null) {
      boldTypeface = Typeface.create(textView.getTypeface(), Typeface.BOLD);
      regularTypeface = Typeface.create(textView.getTypeface(), Typeface.NORMAL);
    }
    textView.setTypeface(item.getEnabled() ? boldTypeface : regularTypeface);
    return view;
  }

  @Override
  public long getItemId(int position) {
    T item = getItem(position);
    // Returns -1 when the position has no item.
    return item == null ? -1 : item.getId();
  }
}
