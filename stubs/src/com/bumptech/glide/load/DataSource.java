// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load;

/** Where a loaded resource came from. */
public enum DataSource {
    /** Read on the device (a file, a content Uri, a resource, or remote data kept in the data cache). */
    LOCAL,
    /** Fetched over the network. */
    REMOTE,
    /** Taken from the in-memory cache of decoded images. */
    MEMORY_CACHE
}
