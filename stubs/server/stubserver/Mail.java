// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

/** A mail the server "sent" (kept in its outbox, nothing leaves the machine). */
public final class Mail {

    public final String to;
    public final String subject;
    public final String body;
    public final long created;

    Mail(String to, String subject, String body, long created) {
        this.to = to;
        this.subject = subject;
        this.body = body;
        this.created = created;
    }
}
