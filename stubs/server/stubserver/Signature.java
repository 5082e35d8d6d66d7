// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The request signature as the app computes it: md5 of method + "/" + a PHP-style query string of
 * the key-sorted map {action ("" when null), app_id, every param}. The query string follows the
 * app's own builder step by step (bare first key, "%5B...%5D" for the last level, booleans 1/0 only
 * at the top level, "*" as %2A), so the server arrives at the same text from the decoded JSON.
 */
final class Signature {

    private Signature() {
    }

    /** Whether the command object carries a signature that matches its method, action and params. */
    static boolean verify(String method, JsonElement action, JsonElement params, String sig) {
        if (sig == null || method == null) {
            return false;
        }
        return compute(method, action, params).equalsIgnoreCase(sig.trim());
    }

    static String compute(String method, JsonElement action, JsonElement params) {
        Map<String, Object> signParams = new TreeMap<>();
        signParams.put("action", "");
        if (action != null && !action.isJsonNull()) {
            signParams.put("action", toValue(action));
        }
        signParams.put("app_id", "1");
        if (params != null && params.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : params.getAsJsonObject().entrySet()) {
                signParams.put(e.getKey(), toValue(e.getValue()));
            }
        } else if (params != null && params.isJsonArray()) {
            // An array body is signed under the name "params".
            signParams.put("params", toValue(params));
        }
        return md5(method + "/" + buildQueryString(signParams));
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numbers keep the text they had in the JSON, as the client printed them there. */
    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), toValue(e.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) element) {
                list.add(toValue(e));
            }
            return list;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        return p.getAsString();
    }

    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String joinKeyPath(List<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            sb.append(i != 0 ? "[" + keys.get(i) + "]" : keys.get(i));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static String buildListQuery(List<String> wholeKeys, Collection<Object> list) {
        List<Object> items = new ArrayList<>(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = items.get(i);
            List<String> nested = new ArrayList<>(wholeKeys);
            nested.add(String.valueOf(i));
            if (value instanceof Map) {
                sb.append(buildMapQuery(nested, (Map<String, Object>) value));
            } else if (value instanceof List) {
                sb.append(buildListQuery(nested, (List<Object>) value));
            } else {
                sb.append(joinKeyPath(wholeKeys)).append("%5B").append(i).append("%5D=").append(encodeValue(value));
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static String buildMapQuery(List<String> wholeKeys, Map<String, Object> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = map.get(key);
            List<String> nested = new ArrayList<>(wholeKeys);
            nested.add(key);
            if (value instanceof Map) {
                sb.append(buildMapQuery(nested, (Map<String, Object>) value));
            } else if (value instanceof List) {
                sb.append(buildListQuery(nested, (List<Object>) value));
            } else {
                sb.append(joinKeyPath(wholeKeys)).append("%5B").append(key).append("%5D=").append(encodeValue(value));
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static String buildQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            String key = entry.getKey();
            Object value = entry.getValue();
            List<String> wholeKeys = new ArrayList<>();
            wholeKeys.add(key);
            if (value instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) value;
                if (map.isEmpty()) {
                    continue;
                }
                sb.append(buildMapQuery(wholeKeys, map));
            } else if (value instanceof List) {
                sb.append(buildListQuery(wholeKeys, (List<Object>) value));
            } else {
                if (value instanceof Boolean) {
                    value = ((Boolean) value) ? 1 : 0;
                }
                sb.append(encodeValue(key)).append('=').append(encodeValue(value));
            }
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString().replace("*", "%2A");
    }
}
