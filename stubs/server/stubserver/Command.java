// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * One command of a request as the handlers see it: method, action, params, the caller's session
 * cookies and language, and what the handler wants to add to the answer (expire, cookies).
 */
final class Command {

    final StubServer server;
    final Store store;
    final String method;
    /** The action the app meant (after the fallback for a missing or raw-query action). */
    String action;
    /** The action as it came on the wire (may be null or the raw query string). */
    final String wireAction;
    final JsonObject params;
    final Request request;

    /** Seconds the client may keep the result ("expire" of the answer). */
    int expire = 0;
    /** Also answer the expire as "ttl". */
    boolean withTtl = false;

    Command(StubServer server, Store store, String method, String wireAction, JsonObject params, Request request) {
        this.server = server;
        this.store = store;
        this.method = method;
        this.wireAction = wireAction;
        this.action = wireAction;
        this.params = params != null ? params : new JsonObject();
        this.request = request;
    }

    /** The HTTP side of a request, shared by the commands of one batch. */
    static final class Request {
        String sessionId;
        String muid;
        String lang = "en";
        String userAgent = "";
        /** The versionCode from the User-Agent, or -1 when it is not there. */
        int clientVersion = -1;
        /** Body and content type of a POST (multipart uploads). */
        byte[] body;
        String contentType;
        final List<String> setCookies = new ArrayList<>();
    }

    /** The file part of a multipart upload (part "file_name"). */
    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    boolean ru() {
        return "ru".equals(lang());
    }

    /** The "lang" param when given, else the request's language. */
    String lang() {
        String lang = str("lang");
        if (lang != null && (lang.equals("ru") || lang.equals("en"))) {
            return lang;
        }
        return request.lang;
    }

    String text(String key) {
        return Texts.get(key, ru());
    }

    /** The uploaded file: the multipart part named by the "file_name" param (default "file_name"). */
    Upload upload() {
        if (request.body == null) {
            return null;
        }
        String part = str("file_name");
        return Http.multipartPart(request.contentType, request.body, part != null ? part : "file_name");
    }

    // region Params

    boolean has(String name) {
        return params.has(name) && !params.get(name).isJsonNull();
    }

    /** A param as text (numbers and booleans too), or null when absent. */
    String str(String name) {
        if (!has(name)) {
            return null;
        }
        JsonElement e = params.get(name);
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        return e.toString();
    }

    /** A trimmed text param, or "" when absent. */
    String text0(String name) {
        String s = str(name);
        return s == null ? "" : s.trim();
    }

    Long lng(String name) {
        String s = str(name);
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    Double dbl(String name) {
        String s = str(name);
        if (s == null) {
            return null;
        }
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** true, "true", "1", "on", "y" count as true. */
    boolean bool(String name, boolean def) {
        if (!has(name)) {
            return def;
        }
        JsonElement e = params.get(name);
        if (e.isJsonPrimitive() && ((JsonPrimitive) e).isBoolean()) {
            return e.getAsBoolean();
        }
        String s = e.getAsString().trim().toLowerCase();
        return s.equals("true") || s.equals("1") || s.equals("on") || s.equals("y");
    }

    // endregion

    // region Session

    /** The signed-in user, or null. */
    User userOrNull() {
        return store.userForSession(request.sessionId, request.muid);
    }

    /** The signed-in user; error 9 when the session is missing or was ended. */
    User user() throws ApiError {
        User user = userOrNull();
        if (user == null) {
            throw new ApiError(ApiError.SESSION_REJECTED, text("session_rejected"));
        }
        return user;
    }

    /** Makes the answer set the session cookies too (the app itself reads them from the result). */
    void setSessionCookies(Session session) {
        request.setCookies.add("MLSID=" + session.id + "; Path=/; HttpOnly");
        request.setCookies.add("muid=" + session.muid + "; Path=/");
        request.sessionId = session.id;
        request.muid = session.muid;
    }

    // endregion
}
