// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.request.transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DataSource;

/** Builds cross fades from the view's current drawable to the new one. */
public class DrawableCrossFadeFactory {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final int duration;
    private final boolean isCrossFadeEnabled;

    protected DrawableCrossFadeFactory(int duration, boolean isCrossFadeEnabled) {
        this.duration = duration;
        this.isCrossFadeEnabled = isCrossFadeEnabled;
    }

    /** Returns null (no animation) for a resource from the memory cache, which shows at once. */
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        if (dataSource == DataSource.MEMORY_CACHE) {
            return null;
        }
        return (current, adapter) -> {
            Drawable previous = adapter.getCurrentDrawable();
            if (previous == null) {
                previous = new ColorDrawable(Color.TRANSPARENT);
            }
            final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {previous, current});
            // With cross fade enabled the previous drawable fades out while the new one fades in.
            transitionDrawable.setCrossFadeEnabled(isCrossFadeEnabled);
            transitionDrawable.startTransition(duration);
            adapter.setDrawable(transitionDrawable);
            // Once faded in, the new drawable is set alone, so it keeps its own bounds and scale.
            MAIN_HANDLER.postDelayed(() -> {
                if (adapter.getCurrentDrawable() == transitionDrawable) {
                    adapter.setDrawable(current);
                }
            }, duration);
            return true;
        };
    }

    public static class Builder {
        private static final int DEFAULT_DURATION_MS = 300;
        private final int durationMillis;
        private boolean isCrossFadeEnabled;

        public Builder() {
            this(DEFAULT_DURATION_MS);
        }

        public Builder(int durationMillis) {
            this.durationMillis = durationMillis;
        }

        public Builder setCrossFadeEnabled(boolean isCrossFadeEnabled) {
            this.isCrossFadeEnabled = isCrossFadeEnabled;
            return this;
        }

        public DrawableCrossFadeFactory build() {
            return new DrawableCrossFadeFactory(durationMillis, isCrossFadeEnabled);
        }
    }
}
