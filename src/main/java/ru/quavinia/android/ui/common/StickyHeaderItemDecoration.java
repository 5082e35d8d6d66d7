/*
 * Draws section headers over a RecyclerView after its children, using a callback to learn which
 * adapter positions are headers, which header owns an item, and how to inflate and bind a header.
 * On every draw it builds fresh header views, paints one at the top of each header row below the
 * top child, and then pins the header of the top child's section at the top. The pinned header is
 * pushed upward when the next header row reaches it. The header views are never attached to the
 * view hierarchy and are only painted on the canvas, so they receive no touches.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderInterface callback;

    private int headerHeight;

    /**
     * Left offset for every drawn header, equal to the parent's left padding. It is set again on
     * each draw and on each measure.
     */
    private int headerLeft = 0;

    public StickyHeaderItemDecoration(StickyHeaderInterface callback) {
        super();
        this.callback = callback;
    }

    /**
     * Inflates a new view on every call, so header views are not reused between frames. Inflating
     * against the parent without attaching gives the view the layout params that measuring reads.
     */
    private View createHeaderView(int headerPosition, RecyclerView parent) {
        int layoutResId = callback.getHeaderLayoutId(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        callback.bindHeader(header, headerPosition);
        measureAndLayoutHeader(parent, header);
        return header;
    }

    private void drawHeader(Canvas canvas, View header) {
        canvas.save();
        canvas.translate(headerLeft, 0);
        header.draw(canvas);
        canvas.restore();
    }

    private void drawStickyHeader(Canvas canvas, View header, View nextItem) {
        canvas.save();
        canvas.translate(headerLeft, nextItem.getTop());
        header.draw(canvas);
        canvas.restore();
    }

    private void measureAndLayoutHeader(ViewGroup parent, View header) {
        // Width is exact to the parent and height unspecified, so the header takes its natural
        // height. getChildMeasureSpec then subtracts the parent's padding and applies the header's
        // own layout params.
        int parentWidth = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int parentHeight = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(ViewGroup.getChildMeasureSpec(parentWidth, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(parentHeight, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height));

        // Laid out at the origin, and each draw method translates the canvas to place it.
        header.layout(0, 0, header.getMeasuredWidth(), headerHeight = header.getMeasuredHeight());
        headerLeft = parent.getPaddingLeft();
    }

    /**
     * Called with the header row nearest the top and the freshly laid-out pinned header, whose
     * bottom equals its height H. For a row with top > 0 the first test reduces to top + H > H, so
     * the result is true when the row's top lies in (0, H]. A row with top <= 0 counts when its
     * bottom is below H.
     */
    private boolean isHeaderOverlapping(View topHeader, View nextHeader) {
        int topHeaderBottom = nextHeader.getBottom();
        int nextHeaderTop = nextHeader.getMeasuredHeight() - topHeader.getHeight();
        return (topHeader.getTop() > 0 ? topHeader.getBottom() + nextHeaderTop : topHeader.getBottom()) > topHeaderBottom
                && topHeader.getTop() <= topHeaderBottom;
    }

    private void drawPushedHeader(Canvas canvas, View header, View nextItem) {
        canvas.save();
        // Example: pinned header height 48 and next header row top 30 draw the pinned header at y
        // -18, so it slides up as the row rises.
        canvas.translate(headerLeft, nextItem.getTop() - header.getHeight());
        header.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // This counts laid-out children, not adapter items, and child 0 is treated as the top
        // child.
        int adapterItemCount = parent.getChildCount();
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A top child without an adapter position, for example during a removal, skips all header
        // drawing for this frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View previousHeader = null;
        int previousHeaderPosition = -1;
        headerLeft = parent.getPaddingLeft();

        // Проходим по индексам в обратном порядке и ищем заголовки
        for (int i = adapterItemCount - 1; i >= 1; i--) {
            View currentChild = parent.getChildAt(i);
            int currentPosition = parent.getChildAdapterPosition(currentChild);
            if (callback.isHeader(currentPosition)) {
                View header = createHeaderView(currentPosition, parent);
                drawStickyHeader(c, header, currentChild);
                previousHeader = currentChild;
                previousHeaderPosition = currentPosition;
            }
        }

        int topHeaderPosition = callback.getHeaderPositionForItem(topChildPosition);
        // No pinned copy is drawn when it would be the same header as the row already painted at
        // previousHeader.
        if (topHeaderPosition == previousHeaderPosition) {
            return;
        }

        View topHeader = createHeaderView(topHeaderPosition, parent);

        // Pushed upward while the next header row overlaps it, and drawn at y 0 otherwise.
        if (previousHeader != null && isHeaderOverlapping(previousHeader, topHeader)) {
            drawPushedHeader(c, topHeader, previousHeader);
        } else {
            drawHeader(c, topHeader);
        }
    }

    /**
     * Implemented by the adapter, and all positions passed are adapter positions.
     */
    public interface StickyHeaderInterface {

        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayoutId(int headerPosition);

        void bindHeader(View header, int headerPosition);

        boolean isHeader(int position);

    }

}
