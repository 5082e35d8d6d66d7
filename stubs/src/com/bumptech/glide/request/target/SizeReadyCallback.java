// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.request.target;

/** Receives the size a target wants its image in. */
public interface SizeReadyCallback {
    void onSizeReady(int width, int height);
}
