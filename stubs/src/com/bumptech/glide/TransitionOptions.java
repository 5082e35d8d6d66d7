// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

/** How a loaded resource is shown in its view (for example with a cross fade). */
public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>, TranscodeType> {
    /** The transition for a resource from the given source, or null to show it at once. */
    protected abstract Transition<TranscodeType> build(DataSource dataSource, boolean isFirstResource);
}
