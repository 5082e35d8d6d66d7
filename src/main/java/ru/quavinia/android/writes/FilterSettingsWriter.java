/*
 * Turns a FilterSetting into a JSONObject of request parameters. Ten fields are copied as they are
 * under snake_case keys, then the three place ids go through putOptionalInt so that an unset id is
 * written as an empty string instead of -1.
 */
package ru.quavinia.android.writes;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FilterSetting;

public class FilterSettingsWriter implements JSONWriter<FilterSetting> {

    // An unset place id (-1) is sent as an empty string
    private static void putOptionalInt(JSONObject params, String key, int value) throws JSONException {
        // Only -1 counts as unset; zero and other negative ids are written as numbers.
        if (value == -1) {
            params.put(key, "");
        } else {
            params.put(key, value);
        }
    }

    public JSONObject toJson(FilterSetting filterSettings) throws JSONException {
        // JSONObject.put returns the same object, so these chained calls fill one map.
        JSONObject params = new JSONObject()
                .put("sex_b", filterSettings.getSexB())
                .put("sex_g", filterSettings.getSexG())
                .put("searched_b", filterSettings.getSearchedB())
                .put("searched_g", filterSettings.getSearchedG())
                .put("with_photo", filterSettings.getWithPhoto())
                .put("after_gift", filterSettings.getAfterGift())
                .put("age_from", filterSettings.getAgeFrom())
                .put("age_to", filterSettings.getAgeTo())
                .put("after_sympathy", filterSettings.getAfterSympathy())
                .put("block_comments", filterSettings.getBlockComments());
        // For example, a city id of 5 is written as 5, while -1 is written as "".
        putOptionalInt(params, "place_city", filterSettings.getPlaceCity());
        putOptionalInt(params, "place_region", filterSettings.getPlaceRegion());
        putOptionalInt(params, "place_country", filterSettings.getPlaceCountry());

        return params;
    }
}
