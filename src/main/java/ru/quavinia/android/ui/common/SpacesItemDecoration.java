/*
 * Computes per-item offsets for a grid or list of spanCount spans, so that the gap between any two
 * neighbouring cells comes to spacing. Each item's span is taken as position % spanCount, which
 * holds only when every item fills exactly one span in adapter order. Horizontal lists mirror the
 * vertical scheme, with spans running top to bottom and rows becoming columns.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView ItemDecoration that adds spaces between items
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanSpacing;
    private int orientation;
    private int spanCount;
    private boolean includeEdge;
    private boolean includeEdgeTop;

    public SpacesItemDecoration(int spacing, int orientation, int spanCount, boolean includeEdge, boolean includeEdgeTop) {
        this.spacing = spacing;
        this.orientation = orientation;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        this.includeEdgeTop = includeEdgeTop;
        // Integer share of spacing per span. spanCount must be positive, since 0 throws
        // ArithmeticException. Example: spacing 12 with 3 spans gives 4.
        spanSpacing = spacing / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // itemCount falls back to 0 without an adapter and is read only by the horizontal branch
        // without edges.
        int position = parent.getChildAdapterPosition(view);
        int itemCount;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            itemCount = 0;
        } else {
            itemCount = adapter.getItemCount();
        }
        if (position >= 0) {
            int spanIndex = position % spanCount;
            switch (orientation) {
                case RecyclerView.HORIZONTAL:
                    if (includeEdge) {
                        outRect.top = spacing - spanIndex * spanSpacing;
                        outRect.bottom = (spanIndex + 1) * spanSpacing;

                        // The first column gets a left edge only when includeEdgeTop is set, and
                        // every column gets a right gap.
                        if (includeEdgeTop && position < spanCount) {
                            outRect.left = spacing;
                        }
                        outRect.right = spacing;
                    } else {
                        outRect.top = spanIndex * spanSpacing;
                        outRect.bottom = spacing - (spanIndex + 1) * spanSpacing;

                        // Here includeEdgeTop alone also gives the first column a left gap, while
                        // later columns always get one.
                        if (includeEdgeTop || position >= spanCount) {
                            outRect.left = spacing;
                        }
                        // Only the last spanCount adapter positions get a trailing right gap.
                        if (itemCount - position <= spanCount) {
                            outRect.right = spacing;
                        }
                    }
                    break;
                case RecyclerView.VERTICAL:
                    if (includeEdge) {
                        // Example with edges, spacing 12 and 3 spans (spanSpacing 4): span 0 gets
                        // left 12 and right 4, span 1 gets 8 and 8, and span 2 gets 4 and 12.
                        // Every inner gap (4+8, 8+4) and both outer edges come to 12.
                        outRect.left = spacing - spanIndex * spanSpacing;
                        outRect.right = (spanIndex + 1) * spanSpacing;

                        if (includeEdgeTop && position < spanCount) {
                            outRect.top = spacing;
                        }
                        outRect.bottom = spacing;
                    } else {
                        // Example without edges, with the same numbers: span 0 gets left 0 and
                        // right 8, span 1 gets 4 and 4, and span 2 gets 8 and 0. Inner gaps are
                        // still 12, with none at the sides.
                        outRect.left = spanIndex * spanSpacing;
                        outRect.right = spacing - (spanIndex + 1) * spanSpacing;

                        // Rows after the first get a top gap, so the list starts flush with its
                        // top and has no bottom gap.
                        if (position >= spanCount) {
                            outRect.top = spacing;
                        }
                    }
                    break;
            }
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

}
