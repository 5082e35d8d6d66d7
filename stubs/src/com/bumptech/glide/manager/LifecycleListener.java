// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.manager;

/** Told when the lifecycle it listens to ends. */
public interface LifecycleListener {
    void onDestroy();
}
