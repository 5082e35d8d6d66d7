// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.resource.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;

/** Transition options for Drawable requests. */
public final class DrawableTransitionOptions
        extends TransitionOptions<DrawableTransitionOptions, Drawable> {
    private DrawableCrossFadeFactory crossFadeFactory;

    public static DrawableTransitionOptions withCrossFade() {
        DrawableTransitionOptions options = new DrawableTransitionOptions();
        options.crossFadeFactory = new DrawableCrossFadeFactory.Builder().build();
        return options;
    }

    public DrawableTransitionOptions crossFade(int duration) {
        crossFadeFactory = new DrawableCrossFadeFactory.Builder(duration).build();
        return this;
    }

    @Override
    protected Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        return crossFadeFactory == null ? null : crossFadeFactory.build(dataSource, isFirstResource);
    }
}
