// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/** Decodes data (such as an InputStream) into a resource; registered with {@code Registry.append}. */
public interface ResourceDecoder<T, Z> {
    boolean handles(T source, Options options) throws IOException;

    /** Returns the decoded resource, or null when the data is not of this decoder's kind. */
    Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
