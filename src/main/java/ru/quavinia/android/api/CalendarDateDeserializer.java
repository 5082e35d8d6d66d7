/*
 * Gson adapter that builds a CalendarDate from a JSON string through its string constructor. Text
 * the constructor cannot parse yields a null field instead of failing the whole response.
 */
package ru.quavinia.android.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;

import ru.quavinia.android.vo.CalendarDate;

public class CalendarDateDeserializer implements JsonDeserializer<CalendarDate> {

    @Override
    public CalendarDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            CalendarDate calendarDate = new CalendarDate(json.getAsString());
            return calendarDate;
        } catch (ParseException e) {
            return null;
        }
    }
}
