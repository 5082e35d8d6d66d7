// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows a loaded Bitmap in an ImageView; a new load into the same view cancels the earlier one. */
public class BitmapImageViewTarget extends ImageViewTarget<Bitmap> {
    public BitmapImageViewTarget(ImageView view) {
        super(view);
    }
}
