/*
 * LinearLayoutManager whose smooth scrolls finish with the target item aligned to the start edge.
 * It also keeps a flag that says whether such a scroll has started. smoothScrollToPosition sets
 * the flag and starts a TopSnappedSmoothScroller, onScrollStateChanged clears it once the user
 * starts dragging, and canScrollHorizontally() returns it.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/*
 * {@link LinearLayoutManager} which snaps recycler view items to the top when smooth scrolling
 * through the list.
 */
public class SnappingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Stays true from a programmatic smooth scroll until the next SCROLL_STATE_DRAGGING; nothing
     * else resets it.
     */
    private boolean snapping = false;

    public SnappingLinearLayoutManager(Context context, int orientation,
                                       boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // When getChildCount() returns 0 there is no position to compare against, so no vector is given.
        if (getChildCount() == 0) {
            return null;
        }
        final int firstChildPos = getPosition(getChildAt(0));
        // The result is a unit vector along the layout axis: a target before firstChildPos gives
        // -1, at or after it +1, with the sign flipped when the layout is reversed. For example,
        // firstChildPos 10 and target 3 in a non-reversed vertical layout give (0, -1).
        final int direction = (targetPosition < firstChildPos) != getReverseLayout() ? -1 : 1;
        if (getOrientation() == HORIZONTAL) {
            return new PointF(direction, 0);
        } else {
            return new PointF(0, direction);
        }
    }


    /**
     * SNAP_TO_START on both axes makes the scroll end with the target's start edge on the list's
     * start edge, not at whichever edge is nearer.
     */
    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        snapping = true;
        TopSnappedSmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean canScrollHorizontally() {
        return snapping;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only a user drag clears the flag; idle and settling states keep it.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            snapping = false;
        }
        super.onScrollStateChanged(state);
    }
}
