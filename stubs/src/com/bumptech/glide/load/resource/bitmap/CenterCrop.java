// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

/** Fills the target size and crops what is outside it. */
public class CenterCrop extends BitmapTransformation {
    @Override
    protected Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        return centerCrop(toTransform, outWidth, outHeight);
    }
}
