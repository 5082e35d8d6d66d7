// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;

/** Shows the placeholder and then the loaded Bitmap or Drawable in an ImageView, sized by its layout. */
public class ImageViewTarget<Z> implements Target<Z>, Transition.ViewAdapter {
    private final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public ImageView getView() {
        return view;
    }

    @Override
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        if (transition != null && transition.transition(resource, this)) {
            return;
        }
        setResource(resource);
    }

    /** Shows the loaded Bitmap or Drawable. */
    protected void setResource(Z resource) {
        if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else {
            setDrawable((Drawable) resource);
        }
    }

    /** The view's size once it is laid out; a size of 0 asks for the original size. */
    @Override
    public void getSize(final SizeReadyCallback cb) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            cb.onSizeReady(view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver observer = view.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                cb.onSizeReady(view.getWidth(), view.getHeight());
                return true;
            }
        });
    }
}
