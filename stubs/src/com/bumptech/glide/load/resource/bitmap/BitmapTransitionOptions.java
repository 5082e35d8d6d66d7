// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;

/** Transition options for Bitmap requests: the bitmap is cross faded in as a drawable. */
public final class BitmapTransitionOptions extends TransitionOptions<BitmapTransitionOptions, Bitmap> {
    private DrawableCrossFadeFactory crossFadeFactory;

    public static BitmapTransitionOptions withCrossFade() {
        return withCrossFade(new DrawableCrossFadeFactory.Builder().build());
    }

    public static BitmapTransitionOptions withCrossFade(DrawableCrossFadeFactory drawableCrossFadeFactory) {
        BitmapTransitionOptions options = new BitmapTransitionOptions();
        options.crossFadeFactory = drawableCrossFadeFactory;
        return options;
    }

    @Override
    protected Transition<Bitmap> build(DataSource dataSource, boolean isFirstResource) {
        final Transition<Drawable> transition =
                crossFadeFactory == null ? null : crossFadeFactory.build(dataSource, isFirstResource);
        if (transition == null) {
            return null;
        }
        return (current, adapter) -> transition.transition(
                new BitmapDrawable(adapter.getView().getResources(), current), adapter);
    }
}
