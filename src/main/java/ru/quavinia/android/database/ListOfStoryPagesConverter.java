/*
 * Converts between a list of arbitrary objects and a JSON string with a Gson instance that has a
 * Uri deserializer registered. A null value passes through unchanged in both directions.
 */
package ru.quavinia.android.database;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ru.quavinia.android.api.UriDeserializer;

class ListOfStoryPagesConverter {
    private final Gson gson;
    private final Type listType;

    ListOfStoryPagesConverter() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
        this.gson = gsonBuilder.create();
        // Elements are typed only as Object, so fromJson yields Gson's generic forms (maps, lists,
        // strings, and numbers as Double) rather than specific classes.
        this.listType = new TypeToken<List<Object>>() {
        }.getType();
    }

    public String toJson(List<Object> list) {
        if (list == null) {
            return null;
        }
        return this.gson.toJson(list);
    }

    public List<Object> fromJson(String str) {
        if (str == null) {
            return null;
        }
        return (List) this.gson.fromJson(str, this.listType);
    }
}
