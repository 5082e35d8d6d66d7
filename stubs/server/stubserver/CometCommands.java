// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Group "comet": where and how the signed-in client long-polls (the app's request type 55, which the
 * app's GetCometOperation sends as util#comet-config; this server also answers it under method "comet").
 */
final class CometCommands {

    private CometCommands() {
    }

    static void register(Dispatcher d) {
        d.on("comet", "", CometCommands::config);
        d.on("comet", "get-config", CometCommands::config);
        d.on("util", "comet-config", CometCommands::config);
    }

    /**
     * util#comet-config (or comet) -> {host, key, last_id, channel_prefix, channel_suffix, path}. The host
     * is host[:port] without scheme: the app polls it with the scheme of its own API address.
     */
    static JsonElement config(Command c) throws ApiError {
        User user = c.user();
        JsonObject result = new JsonObject();
        result.addProperty("host", c.server.publicBaseUrl().replaceFirst("^[a-z]+://", ""));
        result.addProperty("key", Comet.KEY);
        result.addProperty("last_id", c.server.comet.lastCursor());
        result.addProperty("channel_prefix", Comet.PREFIX);
        result.addProperty("channel_suffix", user.cometSuffix);
        result.addProperty("path", "/multiplexor/");
        return result;
    }
}
