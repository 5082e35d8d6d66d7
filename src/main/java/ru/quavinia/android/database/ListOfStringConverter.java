/*
 * Turns a list of strings into a JSON array string and back with Gson, mapping null to null.
 * MessagesDao uses it to keep the bits list in a single text column.
 */
package ru.quavinia.android.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class ListOfStringConverter {
    private final Gson gson = new Gson();
    private final Type listType = new TypeToken<ArrayList<String>>() {
    }.getType();

    public String toJson(List<String> list) {
        if (list == null) {
            return null;
        }
        return this.gson.toJson(list);
    }

    public List<String> fromJson(String str) {
        if (str == null) {
            return null;
        }
        return (List) this.gson.fromJson(str, this.listType);
    }
}
