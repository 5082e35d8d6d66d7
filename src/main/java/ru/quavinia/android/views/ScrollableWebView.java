/*
 * The view system calls onScrollChanged whenever the scroll position moves, and each call is
 * passed on to the single callback with the new left and top offsets; the old offsets are dropped.
 * Setting another callback replaces the previous one, and null stops the reports.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling, e.g. to hide the action bar while the page scrolls.
 */
public class ScrollableWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(int left, int top);
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The callback is optional; without one only the WebView's own handling runs.
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll(l, t);
        }
    }
}
