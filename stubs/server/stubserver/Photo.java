// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import java.util.LinkedHashSet;
import java.util.Set;

/** An uploaded photo of a user. */
final class Photo {

    final long id;
    final long userId;
    long albumId;
    String description = "";
    String fileName;
    String contentType;
    byte[] data;
    int width;
    int height;
    long created;
    boolean hidden;
    boolean blockComments;
    boolean blockRate;
    final Set<Long> likedBy = new LinkedHashSet<>();

    Photo(long id, long userId) {
        this.id = id;
        this.userId = userId;
    }
}
