// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.request.transition;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Animates a new resource into a view; returns false when it did not set the resource. */
public interface Transition<R> {
    boolean transition(R current, ViewAdapter adapter);

    /** The view a transition works on. */
    interface ViewAdapter {
        View getView();

        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);
    }
}
