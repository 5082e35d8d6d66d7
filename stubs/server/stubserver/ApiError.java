// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An error answer of one command: {"error": {"code", "message", "data"}}. The codes are the ones the
 * app reacts to.
 */
final class ApiError extends Exception {

    private static final long serialVersionUID = 1L;

    /** The signature of the command does not match. */
    static final int BAD_SIGNATURE = 3;
    /** No session or the session was rejected: the app logs out. */
    static final int SESSION_REJECTED = 9;
    /** A message the app shows as it is. */
    static final int MESSAGE = 15;
    /** The client version is no longer supported: the app runs util/version-check. */
    static final int VERSION_UNSUPPORTED = 18;
    /** The command is not known to this server. */
    static final int UNKNOWN_COMMAND = 404;

    final int code;
    final JsonElement data;

    ApiError(int code, String message) {
        this(code, message, null);
    }

    ApiError(int code, String message, JsonElement data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    /** Field errors ({field: text}), e.g. for the login and registration forms. */
    static ApiError fields(JsonObject fields) {
        String first = "";
        for (String key : fields.keySet()) {
            first = fields.get(key).getAsString();
            break;
        }
        return new ApiError(MESSAGE, first, fields);
    }

    JsonObject toJson() {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", getMessage());
        error.add("data", data);
        return error;
    }
}
