// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/** A module that adds components (loaders, decoders, transcoders) to Glide's registry. */
public abstract class LibraryGlideModule {
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
