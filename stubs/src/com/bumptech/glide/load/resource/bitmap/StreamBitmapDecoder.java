// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes JPEG, PNG, WebP and GIF (first frame) data with BitmapFactory, scaled down by a power
 * of two for the requested size and turned upright by the EXIF orientation.
 */
public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
    private static final int MARK_LIMIT = 64 * 1024 * 1024;

    @Override
    public boolean handles(InputStream source, Options options) {
        return true;
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        InputStream in = source.markSupported() ? source : new BufferedInputStream(source);
        in.mark(MARK_LIMIT);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, bounds);
        in.reset();
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            // Not a bitmap format; a decoder appended later (such as SVG) may take it.
            return null;
        }
        int degrees = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                int orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } catch (IOException | RuntimeException ignored) {
                // No readable EXIF data: the image is taken as it is stored.
            }
            in.reset();
        }
        int sourceWidth = degrees % 180 == 0 ? bounds.outWidth : bounds.outHeight;
        int sourceHeight = degrees % 180 == 0 ? bounds.outHeight : bounds.outWidth;
        int requestedWidth = width == Target.SIZE_ORIGINAL ? sourceWidth : width;
        int requestedHeight = height == Target.SIZE_ORIGINAL ? sourceHeight : height;
        float scale = options.get(DownsampleStrategy.OPTION)
                .getScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale >= 1f ? 1 : Integer.highestOneBit(Math.max(1, (int) (1f / scale)));
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
        if (bitmap == null) {
            return null;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return new SimpleResource<>(bitmap);
    }
}
