// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.resource.bitmap;

import com.bumptech.glide.load.Option;

/** How much a decoded image may be scaled down for the requested size. */
public abstract class DownsampleStrategy {
    /** Keeps both sides at least as large as requested (the image can then be center cropped). */
    public static final DownsampleStrategy CENTER_OUTSIDE = new DownsampleStrategy() {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return Math.max(requestedWidth / (float) sourceWidth, requestedHeight / (float) sourceHeight);
        }
    };

    /** Fits the whole image inside the requested size, never scaling up. */
    public static final DownsampleStrategy CENTER_INSIDE = new DownsampleStrategy() {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return Math.min(1f, Math.min(requestedWidth / (float) sourceWidth, requestedHeight / (float) sourceHeight));
        }
    };

    /** Decodes at the original size. */
    public static final DownsampleStrategy NONE = new DownsampleStrategy() {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return 1f;
        }
    };

    public static final DownsampleStrategy DEFAULT = CENTER_OUTSIDE;

    public static final Option<DownsampleStrategy> OPTION = Option.memory("DownsampleStrategy", DEFAULT);

    public abstract float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);
}
