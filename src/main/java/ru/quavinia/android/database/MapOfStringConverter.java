/*
 * Turns a string-to-string map into a JSON object string and back with Gson. A null map or string
 * converts to null, and fromJson returns whatever Map class Gson builds.
 */
package ru.quavinia.android.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

class MapOfStringConverter {
    private final Gson gson = new Gson();
    private final Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();

    public String toJson(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        return this.gson.toJson(map);
    }

    public Map<String, String> fromJson(String str) {
        if (str == null) {
            return null;
        }
        return (Map) this.gson.fromJson(str, this.mapType);
    }
}
