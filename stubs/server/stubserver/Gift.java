// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** A gift ("surprise") sent to a user. */
final class Gift {

    final long id;
    final long fromId;
    final long toId;
    final String surpriseId;
    String text;
    boolean onlyUser;
    final long created;
    boolean seen;

    Gift(long id, long fromId, long toId, String surpriseId, long created) {
        this.id = id;
        this.fromId = fromId;
        this.toId = toId;
        this.surpriseId = surpriseId;
        this.created = created;
    }
}
