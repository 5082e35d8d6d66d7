// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The command table: "method#action" -> Action ("" = the method's default action), plus per method
 * a guess of the action from the params for clients that send no action or the raw query string in
 * its place (server_api.md 2.15). Each handler class registers its group here.
 */
final class Dispatcher {

    /** Picks the action from the params when the wire action is missing or a raw query. */
    interface Guess {
        String action(Command c);
    }

    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Guess> guesses = new HashMap<>();

    void on(String method, String action, Action handler) {
        actions.put(method + "#" + action, handler);
    }

    void guess(String method, Guess guess) {
        guesses.put(method, guess);
    }

    boolean has(String method, String action) {
        return actions.containsKey(method + "#" + action);
    }

    /** Settles c.action: the wire action when known, else the guess, else the default. */
    void resolve(Command c) throws ApiError {
        String wire = c.wireAction == null ? null : c.wireAction.trim();
        if (wire != null && !wire.isEmpty() && !wire.contains("=")) {
            if (!has(c.method, wire)) {
                throw new ApiError(ApiError.UNKNOWN_COMMAND,
                        String.format(c.text("unknown_command"), c.method + "#" + wire));
            }
            c.action = wire;
            return;
        }
        Guess guess = guesses.get(c.method);
        String action = guess != null ? guess.action(c) : "";
        if (!has(c.method, action)) {
            throw new ApiError(ApiError.UNKNOWN_COMMAND, String.format(c.text("unknown_command"), c.method));
        }
        c.action = action;
    }

    JsonElement run(Command c) throws ApiError {
        return actions.get(c.method + "#" + c.action).run(c);
    }
}
