/*
 * Converts between org.json objects and plain Java collections, and parses URL query strings.
 * toJsonValue walks maps and iterables down into JSONObject and JSONArray. toMap, toList and
 * unwrap recurse the other way, with unwrap deciding per element and turning JSON null into Java
 * null. Both query parsers split on '&' and then '=', and share decodeValue.
 */
package ru.quavinia.android.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Converts a value into a form that can be stored in a JSONObject.
     * @param objValue POJO
     * @return If pojo is an iterable this function returns a JSONArray, if pojo is a
     * map this function returns a JSONObject, otherwise it just returns the POJO.
     */
    public static Object toJsonValue(Object objValue) throws JSONException {
        if (objValue instanceof Map<?, ?>) {
            JSONObject json = new JSONObject();

            Map map = ((Map<?, ?>) objValue);
            for (Object key : map.keySet()) {
                // Keys are stringified with toString, so a map keyed by Integer 1 yields key "1";
                // a null key throws NullPointerException.
                json.put(key.toString(), toJsonValue(map.get(key)));
            }
            return json;
        }else if (objValue instanceof Iterable<?>) {
            JSONArray json = new JSONArray();

            Iterable iterable = ((Iterable<?>) objValue);
            for (Object value : iterable) {
                // Elements are converted recursively, like map values.
                json.put(toJsonValue(value));
            }
            return json;
        } else {
            // Scalars, null and values that are already JSONObject or JSONArray pass through
            // unchanged.
            return objValue;
        }
    }


    /**
     * Each element goes through unwrap, so nested arrays and objects become nested Lists and Maps.
     */
    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(unwrap(array.get(i)));
        }
        return list;
    }

    public static JSONObject parseQuery(String query) throws JSONException {
        JSONObject result = new JSONObject();

        // Values are URL-decoded and keep any further '=', so "a=b=c" stores
        // "b=c". A parameter "=x" splits into an empty key.
        String [] params = query.split("&");
        for (String param : params)
        {
            String [] keyValue = param.split("=", 2);
            if(keyValue.length > 1) {
                // A repeated key keeps the last value, since put overwrites: "a=1&a=2" stores "2".
                // Keys are not URL-decoded.
                result.put(keyValue[0], decodeValue(keyValue[1]));
            } else if(keyValue.length == 1) {
                result.put(keyValue[0], "");
            }
        }
        return result;
    }

    public static boolean isEmpty(JSONObject object) {
        // The org.json names() call returns null when the object has no keys, which is what this
        // tests.
        return object.names() == null;
    }

    /**
     * Falls back to the raw text when the percent-encoding is malformed, so "50%" is kept as is;
     * '+' decodes to a space.
     */
    private static String decodeValue(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static Object unwrap(Object o) throws JSONException {
        // JSON null becomes Java null.
        if (o == JSONObject.NULL) {
            return null;
        }

        if (o instanceof JSONObject) {
            return JsonHelper.toMap((JSONObject) o);
        }

        if (o instanceof JSONArray) {
            return JsonHelper.toList((JSONArray) o);
        }

        return o;
    }

    /**
     * JSON null elements stay null; numbers and nested structures become their toString form, so 3
     * becomes "3".
     */
    public static ArrayList<String> toStringList(JSONArray stringArray) throws JSONException {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (Object object : JsonHelper.toList(stringArray)) {
            stringArrayList.add(object == null ? null : object.toString());
        }
        return stringArrayList;
    }

    @Deprecated
    public static Map<String, String> parseQueryMap(String query) throws JSONException {
        Map<String, String> result = new HashMap<>();

        // Null or empty input returns an empty map, unlike parseQuery.
        if(TextUtils.isEmpty(query)) {
            return result;
        }

        String [] params = query.split("&");

        for (String param : params)
        {
            String [] keyValue = param.split("=", 2);
            if(keyValue.length > 1)
                result.put(keyValue[0], decodeValue(keyValue[1]));
            else if(keyValue.length == 1)
                result.put(keyValue[0], "");
        }
        return result;
    }

    /**
     * The result is a HashMap, so the key order of the JSON object is not kept.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            map.put(key, unwrap(value));
        }
        return map;
    }
}
