// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.manager;

/** The lifecycle (of an activity, a fragment or the application) that a request manager follows. */
public interface Lifecycle {
    void addListener(LifecycleListener listener);
}
