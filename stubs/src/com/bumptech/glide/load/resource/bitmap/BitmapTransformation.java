// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.target.Target;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** A transformation of bitmaps; a target size that is not known is taken as the bitmap's own. */
public abstract class BitmapTransformation implements Transformation<Bitmap> {
    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap toTransform = resource.get();
        int width = outWidth == Target.SIZE_ORIGINAL ? toTransform.getWidth() : outWidth;
        int height = outHeight == Target.SIZE_ORIGINAL ? toTransform.getHeight() : outHeight;
        Bitmap transformed = transform(toTransform, width, height);
        return transformed == toTransform ? resource : new SimpleResource<>(transformed);
    }

    /** Returns the transformed bitmap, or the given one when nothing changes. */
    protected abstract Bitmap transform(Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getClass().getName().getBytes(Charset.forName("UTF-8")));
    }

    /** Scales the bitmap to fill width x height and crops the middle. */
    static Bitmap centerCrop(Bitmap toTransform, int width, int height) {
        if (toTransform.getWidth() == width && toTransform.getHeight() == height) {
            return toTransform;
        }
        float scale = Math.max(width / (float) toTransform.getWidth(), height / (float) toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - toTransform.getWidth() * scale) / 2f,
                (height - toTransform.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Scales the whole bitmap to fit inside width x height, keeping its aspect ratio. */
    static Bitmap fit(Bitmap toTransform, int width, int height) {
        float scale = Math.min(width / (float) toTransform.getWidth(), height / (float) toTransform.getHeight());
        int targetWidth = Math.max(1, Math.round(toTransform.getWidth() * scale));
        int targetHeight = Math.max(1, Math.round(toTransform.getHeight() * scale));
        if (targetWidth == toTransform.getWidth() && targetHeight == toTransform.getHeight()) {
            return toTransform;
        }
        return Bitmap.createScaledBitmap(toTransform, targetWidth, targetHeight, true);
    }
}
