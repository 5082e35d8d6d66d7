// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.model;

/** Builds {@link ModelLoader}s; registered with {@code Registry.replace}. */
public interface ModelLoaderFactory<T, Y> {
    ModelLoader<T, Y> build();
}
