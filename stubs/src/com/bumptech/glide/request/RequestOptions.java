// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

/**
 * Options of a request. Unset values are 0 or null, so that {@link #apply} copies only what the
 * other options set. Transformations apply to bitmaps; other resources (such as SVG pictures) are
 * shown as they are, so the optional and the plain transforms do the same here.
 */
public class RequestOptions implements Cloneable {
    /**
     * Setters write into these options, or into a copy once they are locked with auto clone, and
     * the getters fill in defaults; unlike Glide, which marks each option it sets with a flag,
     * this stub tells unset values apart only by 0 or null.
     */
    private int placeholderId;
    private Priority priority;
    private DiskCacheStrategy diskCacheStrategy;
    private Boolean skipMemoryCache;
    private Boolean onlyRetrieveFromCache;
    private int overrideWidth;
    private int overrideHeight;
    private float sizeMultiplier;
    private Key signature;
    private Transformation<Bitmap> transformation;
    private Class<?> resourceClass;
    private Options options = new Options();
    private boolean isLocked;
    private boolean isAutoCloneEnabled;

    public static RequestOptions circleCropTransform() {
        return new RequestOptions().circleCrop();
    }

    /** These options, or a copy of them when they are locked with auto clone; locked ones cannot change. */
    private RequestOptions mutable() {
        if (!isLocked) {
            return this;
        }
        if (isAutoCloneEnabled) {
            return clone();
        }
        throw new IllegalStateException("You cannot modify locked RequestOptions, consider clone()");
    }

    public RequestOptions lock() {
        isLocked = true;
        return this;
    }

    /** Locks these options; a later change then goes to a copy. */
    public RequestOptions autoClone() {
        isAutoCloneEnabled = true;
        return lock();
    }

    public RequestOptions placeholder(int resourceId) {
        RequestOptions result = mutable();
        result.placeholderId = resourceId;
        return result;
    }

    public RequestOptions priority(Priority priority) {
        RequestOptions result = mutable();
        result.priority = priority;
        return result;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        RequestOptions result = mutable();
        result.diskCacheStrategy = strategy;
        return result;
    }

    public RequestOptions skipMemoryCache(boolean skip) {
        RequestOptions result = mutable();
        result.skipMemoryCache = skip;
        return result;
    }

    public RequestOptions onlyRetrieveFromCache(boolean flag) {
        RequestOptions result = mutable();
        result.onlyRetrieveFromCache = flag;
        return result;
    }

    public RequestOptions override(int width, int height) {
        RequestOptions result = mutable();
        result.overrideWidth = width;
        result.overrideHeight = height;
        return result;
    }

    /**
     * A multiplier of 0 passes this check but then counts as unset, so apply skips it and
     * getSizeMultiplier returns 1, whereas Glide keeps and returns 0.
     */
    public RequestOptions sizeMultiplier(float multiplier) {
        if (multiplier < 0f || multiplier > 1f) {
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        }
        RequestOptions result = mutable();
        result.sizeMultiplier = multiplier;
        return result;
    }

    public RequestOptions signature(Key key) {
        RequestOptions result = mutable();
        result.signature = key;
        return result;
    }

    public <T> RequestOptions set(Option<T> option, T value) {
        RequestOptions result = mutable();
        result.options.set(option, value);
        return result;
    }

    public RequestOptions downsample(DownsampleStrategy strategy) {
        return set(DownsampleStrategy.OPTION, strategy);
    }

    /** Only resources of this class (or its subclasses) are decoded. */
    public RequestOptions decode(Class<?> resourceClass) {
        RequestOptions result = mutable();
        result.resourceClass = resourceClass;
        return result;
    }

    public RequestOptions transform(Transformation<Bitmap> transformation) {
        RequestOptions result = mutable();
        result.transformation = transformation;
        return result;
    }

    public RequestOptions centerCrop() {
        return transform(new CenterCrop());
    }

    public RequestOptions optionalCenterCrop() {
        return transform(new CenterCrop());
    }

    public RequestOptions fitCenter() {
        return transform(new FitCenter());
    }

    public RequestOptions optionalFitCenter() {
        return transform(new FitCenter());
    }

    public RequestOptions optionalCenterInside() {
        return transform(new CenterInside());
    }

    public RequestOptions circleCrop() {
        return transform(new CircleCrop());
    }

    /** Copies every value that the other options set. */
    public RequestOptions apply(RequestOptions other) {
        RequestOptions result = mutable();
        // An explicit placeholder(0) or override(0, 0) in the other options is not copied in this
        // stub, unlike Glide, whose apply copies every option the other options set.
        if (other.placeholderId != 0) {
            result.placeholderId = other.placeholderId;
        }
        if (other.priority != null) {
            result.priority = other.priority;
        }
        if (other.diskCacheStrategy != null) {
            result.diskCacheStrategy = other.diskCacheStrategy;
        }
        if (other.skipMemoryCache != null) {
            result.skipMemoryCache = other.skipMemoryCache;
        }
        if (other.onlyRetrieveFromCache != null) {
            result.onlyRetrieveFromCache = other.onlyRetrieveFromCache;
        }
        if (other.overrideWidth != 0 || other.overrideHeight != 0) {
            result.overrideWidth = other.overrideWidth;
            result.overrideHeight = other.overrideHeight;
        }
        if (other.sizeMultiplier != 0f) {
            result.sizeMultiplier = other.sizeMultiplier;
        }
        if (other.signature != null) {
            result.signature = other.signature;
        }
        if (other.transformation != null) {
            result.transformation = other.transformation;
        }
        if (other.resourceClass != null) {
            result.resourceClass = other.resourceClass;
        }
        result.options.putAll(other.options);
        return result;
    }

    /** An unlocked copy of the same class. */
    @Override
    public RequestOptions clone() {
        try {
            RequestOptions result = (RequestOptions) super.clone();
            result.options = new Options();
            result.options.putAll(options);
            result.isLocked = false;
            result.isAutoCloneEnabled = false;
            return result;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public final int getPlaceholderId() {
        return placeholderId;
    }

    public final DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy != null ? diskCacheStrategy : DiskCacheStrategy.AUTOMATIC;
    }

    public final boolean isSkipMemoryCacheSet() {
        return skipMemoryCache != null && skipMemoryCache;
    }

    public final boolean getOnlyRetrieveFromCache() {
        return onlyRetrieveFromCache != null && onlyRetrieveFromCache;
    }

    public final int getOverrideWidth() {
        return overrideWidth;
    }

    public final int getOverrideHeight() {
        return overrideHeight;
    }

    public final float getSizeMultiplier() {
        return sizeMultiplier != 0f ? sizeMultiplier : 1f;
    }

    public final Key getSignature() {
        return signature;
    }

    public final Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    public final Class<?> getResourceClass() {
        return resourceClass != null ? resourceClass : Object.class;
    }

    public final Options getOptions() {
        return options;
    }
}
