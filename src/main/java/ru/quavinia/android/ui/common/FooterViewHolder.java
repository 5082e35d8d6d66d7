/*
 * Holder for a list footer row. As an EmptySpacesView, it gets zero offsets from
 * GridSpacesItemDecoration.
 */
package ru.quavinia.android.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.twentyfouropen.android.R;

public class FooterViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView {

  public FooterViewHolder(View itemView) {
    super(itemView);
  }

  public static int getLayoutResId() {
    return R.layout.item_profile_info_footer;
  }

  /**
   * getLayoutId and getLayoutRes both return the same item_profile_info_footer layout.
   */
  public static int getLayoutId() {
    return getLayoutResId();
  }

  public static int getLayoutRes() {
    return getLayoutResId();
  }
}
