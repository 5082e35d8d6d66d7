// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.engine;

/** Wraps a decoded or transcoded resource. */
public interface Resource<Z> {
    Z get();
}
