// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** One user's entry for a conversation partner: the folder it sits in and its unread count. */
final class Dialog {

    final long ownerId;
    final long contactId;
    /** sys_name of the folder: inbox, black, trash or a user folder. */
    String folder = "inbox";
    int unread;
    long lastMessageId;

    Dialog(long ownerId, long contactId) {
        this.ownerId = ownerId;
        this.contactId = contactId;
    }
}
