// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.model;

import java.io.IOException;

/** Opens the data of a model (for example the InputStream of a {@link GlideUrl}). */
public interface ModelLoader<Model, Data> {
    /** Called on a background thread; the caller closes the returned data. */
    Data loadData(Model model) throws IOException;
}
