// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonObject;

/** An entry of a user's event feed ("notifications"). */
final class Notice {

    final long id;
    final long userId;
    /** object_type: sympathy, surprise, photo-comment, photo-rate ... */
    final String type;
    final long actorId;
    final long created;
    boolean read;
    /** Type-specific fields (photo_id, surprise_url, is_super ...). */
    final JsonObject extra = new JsonObject();

    Notice(long id, long userId, String type, long actorId, long created) {
        this.id = id;
        this.userId = userId;
        this.type = type;
        this.actorId = actorId;
        this.created = created;
    }
}
