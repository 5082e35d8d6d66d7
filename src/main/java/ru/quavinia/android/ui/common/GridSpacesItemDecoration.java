/*
 * Item decoration that spreads a fixed spacing across grid columns so the gaps between columns
 * stay equal, in two layout modes and either orientation. Rows that implement EmptySpacesView get
 * no space, and so do rows without an adapter position. Each call works out the column from the
 * span index and span size, then fills the offsets for the chosen mode. Mode 1 divides the space
 * left to right, and mode 0 divides it top to bottom.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration{
  private final int spacing;
  /**
   * Expected to be 0 or 1. Any other value leaves outRect as it was passed in.
   */
  private int layoutMode;

  private final int spanCount;
  private boolean isVertical;
  private boolean includeTop;
  private boolean includeBottom;

  /**
   * Same as the full constructor, with includeBottom set to true.
   */
  public GridSpacesItemDecoration(int spacing, int layoutMode, int spanCount, boolean isVertical, boolean includeTop) {
    this.spacing = spacing;
    this.layoutMode = layoutMode;
    this.spanCount = spanCount;
    this.isVertical = isVertical;
    this.includeTop = includeTop;
    this.includeBottom = true;
  }

  public GridSpacesItemDecoration(int spacing, int layoutMode, int spanCount, boolean isVertical, boolean includeTop, boolean includeBottom) {
    this.spacing = spacing;
    this.layoutMode = layoutMode;
    this.spanCount = spanCount;
    this.isVertical = isVertical;
    this.includeTop = includeTop;
    this.includeBottom = includeBottom;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    if (parent.getChildViewHolder(view) instanceof EmptySpacesView) {
      outRect.top = 0;
      outRect.bottom = 0;
      outRect.left = 0;
      outRect.right = 0;
    } else {
      int position;
      // This cast requires the list to use a GridLayoutManager.
      GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
      position = parent.getChildAdapterPosition(view);
      // columns is spanCount divided by getSpanSize(), and each column takes w = spacing / columns. For
      // spacing 12, spanCount 3 and getSpanSize() of 1, columns is 3 and w is 4. In mode 1 vertical, column
      // 0 gets left 12 and right 4, column 1 gets 8 and 8, and column 2 gets 4 and 12. Every gap
      // and both edges therefore add up to 12. getSpanSize() must be nonzero and no larger than spanCount.
      int columns = spanCount / layoutParams.getSpanSize();
      int w = spacing / columns;

      // Position -1, meaning no adapter position such as a row being removed, gets zero offsets.
      if (position >= 0) {
        int column = layoutParams.getSpanIndex() / layoutParams.getSpanSize();
        switch (layoutMode) {
          case 0: {
            if (isVertical) {
              // Mode 0 vertical mirrors mode 1 on the other axis. Spacing 12 over 3 columns gives
              // top and bottom of 12/4, 8/8 and 4/12. Left and right come from includeTop and
              // includeBottom.
              outRect.top = spacing - (column * w);
              outRect.bottom = (column + 1) * w;
              if (includeTop && position < columns) {
                outRect.left = spacing;
              }
              if (includeBottom) {
                outRect.right = spacing;
              }
            } else {
              // Here the outer edges stay empty. Spacing 12 over 3 columns gives top and bottom of
              // 0/8, 4/4 and 8/0, so only the two inner gaps add up to 12. Items past the first
              // group of columns also get left spacing.
              outRect.top = column * w;
              outRect.bottom = spacing - (column + 1) * w;
              if (position >= columns) {
                outRect.left = spacing;
              }
            }
            break;
          }
          case 1: {
            if (isVertical) {
              outRect.left = spacing - (column * w);
              outRect.right = (column + 1) * w;
              if (includeTop && position < columns) {
                outRect.top = spacing;
              }
              if (includeBottom) {
                outRect.bottom = spacing;
              }
            } else {
              // The same split without edges, left to right: 0/8, 4/4 and 8/0 for spacing 12 over
              // 3 columns. Items past the first group of columns get top spacing.
              outRect.left = column * w;
              outRect.right = spacing - (column + 1) * w;
              if (position >= columns) {
                outRect.top = spacing;
              }
            }
          }
        }
      } else {
        outRect.left = 0;
        outRect.right = 0;
        outRect.top = 0;
        outRect.bottom = 0;
      }
    }
  }
}
