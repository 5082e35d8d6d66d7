package ru.quavinia.android.api.settings;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.cache.cman.CManUtils;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.network.URLBuilder;

/**
 * Query envelope of the DataDroid operations and the error check of their answers.
 * <p>
 * The request goes in one "query" parameter holding a JSON object: {"single": command} for one
 * operation, {"method[:action]_index": command, ...} for a batch. A command is
 * {"method", "action", "app_id", "params", "sig"}, signed like {@link ru.quavinia.android.api.rest.RequestObject}.
 */
public class API {

    private static final String APP_ID = "1";

    private static JSONObject buildCommand(String method, JSONObject jsonBody, JSONArray arrayBody,
                                           String action) throws JSONException {
        Map<String, Object> signParams = new TreeMap<>();

        JSONObject command = new JSONObject();
        command.put("method", method);
        command.put("action", action != null ? action : JSONObject.NULL);
        signParams.put("action", action != null ? action : "");
        command.put("app_id", APP_ID);
        signParams.put("app_id", APP_ID);

        if (jsonBody != null) {
            command.put("params", jsonBody);
            signParams.putAll(JsonHelper.toMap(jsonBody));
        } else if (arrayBody != null) {
            command.put("params", arrayBody);
            signParams.put("params", JsonHelper.toList(arrayBody));
        } else {
            command.put("params", JSONObject.NULL);
        }

        command.put("sig", CManUtils.md5(method + "/" + URLBuilder.buildQueryString(signParams)));
        return command;
    }

    private static HashMap<String, String> toQuery(JSONObject query, boolean encode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("query", encode ? URLEncoder.encode(query.toString()) : query.toString());
        return map;
    }

    /**
     * @param encode true to URL-encode the JSON text in the map (false when the connection encodes it)
     * @return map with the single key "query"
     */
    public static HashMap<String, String> buildSingleQuery(String method, JSONObject jsonBody,
                                                           JSONArray arrayBody, String action,
                                                           boolean encode) {
        try {
            JSONObject query = new JSONObject();
            query.put("single", buildCommand(method, jsonBody, arrayBody, action));
            return toQuery(query, encode);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Commands are keyed "method[:action]_index", the keys of the answer too.
     */
    public static HashMap<String, String> buildMultiQuery(String[] methods, JSONObject[] jsonBodies,
                                                          JSONArray[] arrayBodies, String[] actions,
                                                          boolean encode) {
        try {
            JSONObject query = new JSONObject();
            for (int i = 0; i < methods.length; i++) {
                String key = methods[i] + (actions[i] == null ? "" : ":" + actions[i]) + "_" + i;
                query.put(key, buildCommand(methods[i], jsonBodies[i], arrayBodies[i], actions[i]));
            }
            return toQuery(query, encode);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Throws the "error" object of a command answer ({"code", "message", "data"}), if there is one.
     */
    public static void checkError(JSONObject response) throws APIException {
        JSONObject error = response.optJSONObject("error");
        if (error != null) {
            String message = error.isNull("message") ? null : error.optString("message");
            Object data = error.isNull("data") ? null : error.opt("data");
            throw new APIException(error.optInt("code"), message, data);
        }
    }

    public static Serializable toMap(JSONObject object) throws JSONException {
        return new HashMap<>(JsonHelper.toMap(object));
    }
}
