/*
 * Gson adapter that parses JSON strings into Dates with ServerTime's parser. On a ParseException
 * it reports the exception to Crashlytics and returns null, so one bad date nulls only that field.
 */
package ru.quavinia.android.api;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import ru.quavinia.android.vo.ServerTime;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return ServerTime.Companion.parseDate(json.getAsString());
        } catch (ParseException e) {
            Crashlytics.logException(e);
            return null;
        }
    }
}
