// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one RPC endpoint {base}/1/?query=<json> (GET, or POST multipart for uploads). The query is a
 * JSON object whose keys are "_" (Retrofit clients), "single" (one DataDroid operation) or
 * "method[:action]_i" (a DataDroid batch); each value is a command {method, action, app_id, params,
 * sig}. Every key is answered under the same key with {result, expire} or {error: {code, message,
 * data}}, always with HTTP 200.
 */
final class ApiHandler implements HttpHandler {

    private static final Pattern VERSION = Pattern.compile("package = [^/;]*/(\\d+)");
    private static final Pattern BATCH_KEY = Pattern.compile("^(.+?)(?::([^:]*))?_\\d+$");

    private final StubServer server;
    private final Store store;
    private final Dispatcher dispatcher;

    ApiHandler(StubServer server, Store store, Dispatcher dispatcher) {
        this.server = server;
        this.store = store;
        this.dispatcher = dispatcher;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Command.Request request = new Command.Request();
        Map<String, String> cookies = Http.parseCookies(exchange);
        request.sessionId = emptyToNull(cookies.get("MLSID"));
        request.muid = emptyToNull(cookies.get("muid"));
        String language = exchange.getRequestHeaders().getFirst("X-Client-Device-Language");
        if (language == null) {
            language = exchange.getRequestHeaders().getFirst("Accept-Language");
        }
        request.lang = language != null && language.trim().toLowerCase().startsWith("ru") ? "ru" : "en";
        String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        if (userAgent != null) {
            request.userAgent = userAgent;
            Matcher m = VERSION.matcher(userAgent);
            if (m.find()) {
                try {
                    request.clientVersion = Integer.parseInt(m.group(1));
                } catch (NumberFormatException ignored) {
                    // stays unknown
                }
            }
        }
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            request.body = Http.readAll(exchange.getRequestBody());
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        }

        JsonObject answer = new JsonObject();
        JsonObject root = decodeQuery(exchange.getRequestURI().getRawQuery());
        if (root == null) {
            ApiError error = new ApiError(0, Texts.get("bad_request", "ru".equals(request.lang)));
            answer.add("_", errorEntry(error));
            answer.add("single", errorEntry(error));
        } else {
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                String key = entry.getKey();
                boolean batch = !key.equals("_") && !key.equals("single");
                answer.add(key, runOne(key, entry.getValue(), request, batch));
            }
        }

        List<String> setCookies = request.setCookies;
        for (String cookie : setCookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        Http.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    /**
     * The query parameter, form-decoded; the Retrofit client encodes it twice, so a value that does
     * not yet look like JSON is decoded once more.
     */
    private static JsonObject decodeQuery(String rawQuery) {
        String query = Http.parseQuery(rawQuery).get("query");
        if (query == null) {
            return null;
        }
        String text = query.trim();
        if (!text.startsWith("{")) {
            text = Http.formDecode(text).trim();
        }
        try {
            JsonElement root = JsonParser.parseString(text);
            return root.isJsonObject() ? root.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject runOne(String key, JsonElement value, Command.Request request, boolean batch) {
        try {
            if (!value.isJsonObject()) {
                throw new ApiError(0, Texts.get("bad_request", "ru".equals(request.lang)));
            }
            JsonObject body = value.getAsJsonObject();
            String method = string(body.get("method"));
            JsonElement actionElement = body.get("action");
            String action = string(actionElement);
            if (method == null) {
                // A batch key carries method[:action]_index.
                Matcher m = BATCH_KEY.matcher(key);
                if (!m.matches()) {
                    throw new ApiError(0, Texts.get("bad_request", "ru".equals(request.lang)));
                }
                method = m.group(1);
                if (action == null) {
                    action = m.group(2);
                }
            }
            JsonElement params = body.get("params");
            JsonObject paramsObject = params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
            Command c = new Command(server, store, method, action, paramsObject, request);

            if (server.checkSignatures() && !Signature.verify(method, actionElement, params, string(body.get("sig")))) {
                throw new ApiError(ApiError.BAD_SIGNATURE, c.text("bad_signature"));
            }
            dispatcher.resolve(c);
            Long sleep = c.lng("debug_sleep");
            if (sleep != null && sleep > 0) {
                // The app's debug option: answer this command late (capped).
                try {
                    Thread.sleep(Math.min(sleep, 10L) * 1000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            boolean versionExempt = c.method.equals("util")
                    && (c.action.equals("version-check") || c.action.equals("log-error"));
            if (!versionExempt && request.clientVersion >= 0 && request.clientVersion < server.minVersion()) {
                throw new ApiError(ApiError.VERSION_UNSUPPORTED, c.text("version_unsupported"));
            }
            JsonElement result = dispatcher.run(c);
            if (result == null) {
                result = new JsonObject();
            }
            if (batch && !result.isJsonObject()) {
                // A batch member must answer an object, or the app gets no bundle for it.
                result = new JsonObject();
            }
            JsonObject entry = new JsonObject();
            entry.add("result", result);
            entry.addProperty("expire", c.expire);
            if (c.withTtl) {
                entry.addProperty("ttl", c.expire);
            }
            return entry;
        } catch (ApiError error) {
            return errorEntry(error);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return errorEntry(new ApiError(0, String.valueOf(e)));
        }
    }

    private static JsonObject errorEntry(ApiError error) {
        JsonObject entry = new JsonObject();
        entry.add("error", error.toJson());
        return entry;
    }

    private static String string(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        return e.toString();
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /** An empty list: the "done" answer the app's old client expects. */
    static JsonArray empty() {
        return new JsonArray();
    }
}
