// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** A photo album of a user. */
final class Album {

    final long id;
    final long userId;
    String name;

    Album(long id, long userId, String name) {
        this.id = id;
        this.userId = userId;
        this.name = name;
    }
}
