// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** A signed-in client: the MLSID cookie is the id, muid the visitor id it came with. */
final class Session {

    final String id;
    final String muid;
    final long userId;
    final long created;
    long lastSeen;

    Session(String id, String muid, long userId, long created) {
        this.id = id;
        this.muid = muid;
        this.userId = userId;
        this.created = created;
        this.lastSeen = created;
    }
}
