/*
 * Snap helper for linear layouts that lines up the chosen item's start with the list's padded
 * start instead of centering it. findSnapView picks the first visible item while at least half of
 * it still lies inside the list, and the item after it otherwise. It returns no target once the
 * last item is fully visible, so the end of the list is not pulled back.
 * calculateDistanceToFinalSnap then gives the scroll distance from that view's decorated start to
 * the padded start on each scrollable axis. One OrientationHelper per axis is created on first use
 * and reused afterwards.
 */
package ru.quavinia.android.ui.common;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class StartSnapHelper extends LinearSnapHelper {

    private OrientationHelper horizontalHelper;

    private OrientationHelper verticalHelper;

    private int distanceToStart(View targetView, OrientationHelper helper) {
        // Positive when the view starts after the padded start. Example: decorated start 40 with
        // start padding 16 scrolls by 24.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * Находим целевую вьюху в начале RecyclerView.
     */
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChildPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // True when the last adapter item is already completely visible. In that case the
            // method returns null, so no snap happens at the end of the list.
            boolean isLastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
            if (firstChildPosition != RecyclerView.NO_POSITION && !isLastItem) {
                View child = layoutManager.findViewByPosition(firstChildPosition);
                // Example: a 200px item whose decorated end is at 120 is kept (120 >= 100), while
                // at 80 it is more than half gone and the next item becomes the target.
                if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
                    return child;
                } else {
                    if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        return null;
                    }
                    // Can return null if the next position is not laid out, and SnapHelper then
                    // performs no snap.
                    return layoutManager.findViewByPosition(firstChildPosition + 1);
                }

            } else {
                return null;
            }
        }
        // Any other layout manager gets LinearSnapHelper's own choice.
        return super.findSnapView(layoutManager);
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Привязываем helper к RecyclerView.
     */
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }


    /**
     * Метод отвечает за дистанцию до правильного положения для байлайна элемента.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        // Only axes the layout manager can scroll get a distance, and any other axis stays 0.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = (distanceToStart(targetView, getVerticalHelper(layoutManager)));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * Находим целевую вьюху в начале RecyclerView.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // The horizontal helper is used when the list scrolls horizontally, and the vertical
            // helper otherwise.
            OrientationHelper helper = layoutManager.canScrollHorizontally() ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);
            return findStartView(layoutManager, helper);
        }
        return super.findSnapView(layoutManager);
    }

}
