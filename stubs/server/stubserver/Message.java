// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** A chat message between two users. */
final class Message {

    final long id;
    final long fromId;
    final long toId;
    String text;
    final long sent;
    /** When the receiver read it (epoch ms), 0 = unread. */
    long read;
    boolean deletedBySender;
    boolean deletedByReceiver;

    Message(long id, long fromId, long toId, String text, long sent) {
        this.id = id;
        this.fromId = fromId;
        this.toId = toId;
        this.text = text;
        this.sent = sent;
    }

    boolean visibleTo(long userId) {
        return userId == fromId ? !deletedBySender : userId == toId && !deletedByReceiver;
    }
}
