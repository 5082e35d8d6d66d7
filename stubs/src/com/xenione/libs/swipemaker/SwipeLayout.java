// Stand-in for SwipeMaker (com.xenione.libs.swipemaker), which is not served here; written from the
// app's calls. The swipeable foreground of a row: a FrameLayout that follows a horizontal drag to the
// left, revealing the views that lie behind it in the same parent, and on release settles either
// back at 0 or open by the width of the widest of those views (at most its own width).
package com.xenione.libs.swipemaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Moves the foreground to the given horizontal position at once (0 closes it). */
    public void translateTo(int distance) {
        animate().cancel();
        setTranslationX(clamp(distance));
    }

    /** How far to the left the foreground opens: the width of what lies behind it. */
    private int openDistance() {
        int max = 0;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != this && child.getVisibility() == VISIBLE) {
                    max = Math.max(max, child.getWidth());
                }
            }
        }
        return Math.min(max, getWidth());
    }

    private float clamp(float translation) {
        return Math.max(-openDistance(), Math.min(0, translation));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || checkDragStart(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    setTranslationX(clamp(startTranslation + ev.getRawX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                settle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startDrag(MotionEvent ev) {
        animate().cancel();
        downX = ev.getRawX();
        downY = ev.getRawY();
        startTranslation = getTranslationX();
        dragging = false;
    }

    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            // The drag now belongs to this row, not to the list that scrolls it.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    /** Ends a drag at the nearer of the two rest positions. */
    private void settle() {
        if (dragging) {
            int open = openDistance();
            float target = -getTranslationX() > open / 2f ? -open : 0;
            animate().translationX(target).setDuration(200).start();
        }
        dragging = false;
    }
}
