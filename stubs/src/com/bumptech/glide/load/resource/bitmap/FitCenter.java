// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

/** Scales the image up or down so that it fits inside the target size. */
public class FitCenter extends BitmapTransformation {
    @Override
    protected Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        return fit(toTransform, outWidth, outHeight);
    }
}
