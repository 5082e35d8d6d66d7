/*
 * Request manager that hands out GlideRequest builders and stores its default options as
 * GlideOptions, so the builders it creates share the typed options class.
 */
package ru.quavinia.android.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // asBitmap() builds the Bitmap request and asDrawable() the Drawable one; both go through
        // as(), so the casts hold.
        return (GlideRequest) super.asBitmap();
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passing this manager ties each builder to the manager's lifecycle, so its requests pause
        // and clear with it.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    public GlideRequest<Drawable> load(String model) {
        // The base builds a Drawable request and loads the string into it, so the result is a
        // GlideRequest for Drawable.
        return (GlideRequest) super.load(model);
    }

    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    // Options are always stored as GlideOptions so typed requests can reuse them
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // A GlideOptions instance is passed on as it is; any other options are copied onto a new
        // GlideOptions through apply.
        super.setRequestOptions(requestOptions instanceof GlideOptions ? (GlideOptions) requestOptions : new GlideOptions().apply(requestOptions));
    }
}
