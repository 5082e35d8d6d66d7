/*
 * Extends Glide's RequestBuilder so that chained calls return GlideRequest. Load, listener,
 * transition, apply and clone calls pass straight to the base and return this or its cast result.
 * Each option setter takes the builder's mutable options, reuses them when they are already
 * GlideOptions or copies them into a fresh GlideOptions, applies one change and stores the result
 * back in requestOptions. Builders come from the package-private constructor, which
 * GlideRequests.as calls.
 */
package ru.quavinia.android.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder that applies its options through {@link GlideOptions}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Sets the options' own size multiplier, so the image loads scaled by the multiplier.
     */
    public GlideRequest<TranscodeType> sizeMultiplier(float multiplier) {
        // The result is written back to requestOptions because the setter may return a copy
        // instead of the object it was called on; without the assignment the change would be lost.
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(requestOptions)).sizeMultiplier(multiplier);
        return this;
    }

    // Options already typed as GlideOptions are reused, otherwise they are copied into a new GlideOptions
    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(requestOptions)).placeholder(resourceId);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(Uri uri) {
        super.load(uri);
        return this;
    }

    public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(requestOptions)).diskCacheStrategy(diskCacheStrategy);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // Any listener set earlier is dropped, so calling this after addListener discards the
        // listener added there.
        super.listener(requestListener);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions options) {
        // Merges the given options into this request's options through the base; values set in the
        // argument override those already set.
        super.apply(options);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(String model) {
        super.load(model);
        return this;
    }

    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        // With skip true the image is neither read from nor written to the in-memory cache; disk
        // caching is unaffected.
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(requestOptions)).skipMemoryCache(skip);
        return this;
    }

    public GlideRequest<TranscodeType> override(int width, int height) {
        // The request then decodes for the given pixel size instead of waiting for the target view
        // to report its size.
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(requestOptions)).override(width, height);
        return this;
    }

    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Unlike the listener setter listener(...), this adds a listener and keeps those already set.
        return (GlideRequest) super.addListener(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // The base clone copies this builder through Object.clone, keeping the GlideRequest class,
        // so the cast holds.
        return (GlideRequest) super.clone();
    }

    public GlideRequest<TranscodeType> centerCrop() {
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(requestOptions)).centerCrop();
        return this;
    }

    public GlideRequest<TranscodeType> fitCenter() {
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(requestOptions)).fitCenter();
        return this;
    }
}
