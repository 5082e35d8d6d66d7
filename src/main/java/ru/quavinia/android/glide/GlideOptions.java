/*
 * Subclasses Glide's RequestOptions so that chained setters return GlideOptions instead of the
 * base type. Each method delegates to RequestOptions and casts the result, relying on the base to
 * return this object or a clone of it. Object.clone keeps the runtime class, so a clone is still a
 * GlideOptions. Callers should keep each returned object rather than the one they called on.
 */
package ru.quavinia.android.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep returning {@link GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    public final GlideOptions lock() {
        // Returns this directly instead of casting the base result; from here on the base refuses
        // further changes to this object.
        super.lock();
        return this;
    }

    @Override
    public final GlideOptions autoClone() {
        // Once auto-clone is on, later setters in the base work on a copy, so only the returned
        // value carries each change.
        return (GlideOptions) super.autoClone();
    }

    @Override
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public final GlideOptions sizeMultiplier(float multiplier) {
        // The base accepts multipliers from 0 to 1 only; for example 0.5 with a 400 by 200 target
        // loads a 200 by 100 image.
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public final GlideOptions placeholder(int value) {
        return (GlideOptions) super.placeholder(value);
    }

    @Override
    public final GlideOptions override(int width, int height) {
        // Width and height are in pixels and take the place of the size the target would report.
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public final GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public final <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public final GlideOptions apply(RequestOptions options) {
        // Copies the values set in the argument onto these options, so values in the argument win
        // over ones already set here.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideOptions skipMemoryCache(boolean flag) {
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    @Override
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public final GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final GlideOptions clone() {
        // The base clone ends in Object.clone, which keeps the runtime class, so this cast holds.
        return (GlideOptions) super.clone();
    }

    /**
     * Exposes the base centerCrop() with the GlideOptions return type.
     */
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public final GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    /**
     * Exposes the base fitCenter() with the GlideOptions return type.
     */
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }
}
