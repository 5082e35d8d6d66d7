/*
 * Converts Android Uri values to and from JSON strings for Gson. Reading passes the string through
 * UriHelper.parseNormalizedUri, and writing emits the Uri's toString as a JSON primitive.
 */
package ru.quavinia.android.api;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ru.quavinia.android.utils.UriHelper;

public class UriDeserializer implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Non-primitive input, such as a JSON object, makes getAsString throw instead of returning
        // a value.
        return UriHelper.parseNormalizedUri(json.getAsString());
    }

    @Override
    public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

}
