// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** A like from one user to another, with the answer to it. */
final class Sympathy {

    final long fromId;
    final long toId;
    long created;
    /** When the receiver accepted it, 0 = not (yet). */
    long accepted;
    /** When the receiver rejected it, 0 = not. */
    long rejected;
    boolean canceled;
    boolean isSuper;
    /** The receiver has seen it (counter). */
    boolean seen;

    Sympathy(long fromId, long toId, long created) {
        this.fromId = fromId;
        this.toId = toId;
        this.created = created;
    }
}
