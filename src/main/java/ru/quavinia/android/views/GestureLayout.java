package ru.quavinia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that passes the gestures made over its children to a listener. While the listener
 * reports a drag, the layout takes the touch stream from its children; the release of every
 * gesture is reported through onUp.
 */
public class GestureLayout extends FrameLayout {

    public interface OnGestureListener extends GestureDetector.OnGestureListener {

        boolean onUp(MotionEvent e);

        boolean isDragging(MotionEvent e);
    }

    private GestureDetector detector;
    private OnGestureListener listener;

    public GestureLayout(Context context) {
        super(context);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
        this.detector = listener != null ? new GestureDetector(getContext(), listener) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        handle(ev);
        return listener.isDragging(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onTouchEvent(ev);
        }
        handle(ev);
        return true;
    }

    private void handle(MotionEvent ev) {
        detector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onUp(ev);
        }
    }
}
