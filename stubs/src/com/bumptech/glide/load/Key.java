// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load;

import java.security.MessageDigest;

/** Identifies something that changes a loaded image (a signature, a transformation). */
public interface Key {
    /** Adds this key to the digest that names a cached image. */
    void updateDiskCacheKey(MessageDigest messageDigest);
}
