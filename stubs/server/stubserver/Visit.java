// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** A view of a profile by another user (a guest for the owner, history for the viewer). */
final class Visit {

    final long ownerId;
    final long viewerId;
    long last;
    int count;
    /** The owner has seen it (counter). */
    boolean seen;
    /** Where the viewer came from (search, gallery ...). */
    String source = "";
    boolean clearedByOwner;
    boolean clearedByViewer;
    /** Every view as {time (epoch ms), source}, for the owner's statistics. */
    final List<Object[]> hits = new ArrayList<>();

    Visit(long ownerId, long viewerId) {
        this.ownerId = ownerId;
        this.viewerId = viewerId;
    }
}
