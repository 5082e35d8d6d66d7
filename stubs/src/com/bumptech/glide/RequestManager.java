// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Starts requests for one lifecycle and cancels those still running when it is destroyed. */
public class RequestManager implements LifecycleListener {
    protected final Glide glide;
    protected final Context context;
    /** The requests still loading; main thread only. */
    final Set<SingleRequest<?>> requests = new HashSet<>();
    private RequestOptions requestOptions;

    public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        this.glide = glide;
        this.context = context;
        setRequestOptions(new RequestOptions());
        lifecycle.addListener(this);
    }

    /** Sets the options that new requests of this manager start from. */
    protected void setRequestOptions(RequestOptions toSet) {
        requestOptions = toSet.clone().autoClone();
    }

    RequestOptions getDefaultRequestOptions() {
        return requestOptions;
    }

    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new RequestBuilder<>(glide, this, resourceClass, context);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return as(Bitmap.class);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    public RequestBuilder<Drawable> load(String string) {
        return asDrawable().load(string);
    }

    public RequestBuilder<Drawable> load(Uri uri) {
        return asDrawable().load(uri);
    }

    public RequestBuilder<Drawable> load(Object model) {
        return asDrawable().load(model);
    }

    /** Cancels the view's request and shows that request's placeholder. */
    public void clear(View view) {
        if (view instanceof ImageView) {
            clear(new ImageViewTarget<>((ImageView) view));
        } else {
            SingleRequest<?> request = glide.requestsByTarget.remove(view);
            if (request != null) {
                request.cancel();
            }
        }
    }

    /** Cancels the target's request and shows that request's placeholder. */
    public void clear(Target<?> target) {
        SingleRequest<?> request = glide.requestsByTarget.remove(Glide.keyOf(target));
        if (request != null) {
            request.cancel();
            target.onLoadCleared(request.getPlaceholder());
        }
    }

    @Override
    public void onDestroy() {
        for (SingleRequest<?> request : new ArrayList<>(requests)) {
            request.cancel();
        }
    }
}
