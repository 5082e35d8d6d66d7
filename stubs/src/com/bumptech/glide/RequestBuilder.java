// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the model, options, listeners and transition of a request and starts it with
 * {@code into(...)}. Models: http(s) URL strings and Uris, other Uris (content, file, resource),
 * file paths, Files, resource ids, Bitmaps and Drawables.
 */
public class RequestBuilder<TranscodeType> implements Cloneable {
    private final Glide glide;
    private final RequestManager requestManager;
    private final Class<TranscodeType> transcodeClass;
    private final Context context;
    /** The manager's options, shared by its builders until {@link #getMutableOptions} copies them. */
    private final RequestOptions defaultRequestOptions;
    protected RequestOptions requestOptions;
    private Object model;
    private List<RequestListener<TranscodeType>> requestListeners = new ArrayList<>();
    private TransitionOptions<?, ? super TranscodeType> transitionOptions;
    private float thumbSizeMultiplier;

    protected RequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                             Context context) {
        this.glide = glide;
        this.requestManager = requestManager;
        this.transcodeClass = transcodeClass;
        this.context = context;
        defaultRequestOptions = requestManager.getDefaultRequestOptions();
        requestOptions = defaultRequestOptions;
    }

    /** The options to change: a copy while they are still the manager's shared ones. */
    protected RequestOptions getMutableOptions() {
        return requestOptions == defaultRequestOptions ? requestOptions.clone() : requestOptions;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        requestOptions = getMutableOptions().apply(options);
        return this;
    }

    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        this.transitionOptions = transitionOptions;
        return this;
    }

    /** Replaces the listeners with this one (none for null). */
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        requestListeners = new ArrayList<>();
        return addListener(requestListener);
    }

    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        if (requestListener != null) {
            requestListeners.add(requestListener);
        }
        return this;
    }

    /** Shows the image first at this fraction of the target size, then at full size. */
    public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        if (sizeMultiplier < 0f || sizeMultiplier > 1f) {
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        }
        thumbSizeMultiplier = sizeMultiplier;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<TranscodeType> load(String string) {
        return load((Object) string);
    }

    public RequestBuilder<TranscodeType> load(Uri uri) {
        return load((Object) uri);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RequestBuilder<TranscodeType> clone() {
        try {
            RequestBuilder<TranscodeType> result = (RequestBuilder<TranscodeType>) super.clone();
            result.requestOptions = getMutableOptions().clone();
            result.requestListeners = new ArrayList<>(requestListeners);
            return result;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Loads into the target, cancelling the target's previous request; main thread only. */
    public <Y extends Target<TranscodeType>> Y into(Y target) {
        Object key = Glide.keyOf(target);
        SingleRequest<?> previous = glide.requestsByTarget.get(key);
        if (previous != null) {
            previous.cancel();
        }
        SingleRequest<TranscodeType> request = new SingleRequest<>(glide, requestManager, context, model,
                transcodeClass, requestOptions.clone(), new ArrayList<>(requestListeners), transitionOptions,
                thumbSizeMultiplier, target);
        glide.requestsByTarget.put(key, request);
        request.begin();
        return target;
    }

    public Target<TranscodeType> into(ImageView view) {
        return into(new ImageViewTarget<TranscodeType>(view));
    }

    /** Loads the image at its original size into the caches, for a later request to show at once. */
    public Target<TranscodeType> preload() {
        return into(new SimpleTarget<TranscodeType>() {
            @Override
            public void onResourceReady(TranscodeType resource, Transition<? super TranscodeType> transition) {
            }
        });
    }
}
