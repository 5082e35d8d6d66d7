// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** A support ticket. */
final class Feedback {

    final long id;
    final long userId;
    final String categoryId;
    final String message;
    final long created;
    boolean closed;
    Command.Upload file;

    Feedback(long id, long userId, String categoryId, String message, long created) {
        this.id = id;
        this.userId = userId;
        this.categoryId = categoryId;
        this.message = message;
        this.created = created;
    }
}
