/*
 * Fetches people to show on a map. getJsonBody sends the corner values sw_x, sw_y, ne_x and ne_y
 * plus a source value to the map method under the search operation. buildBundle turns each entry
 * of the result array into an OnMapPerson and stores the list as a parcelable array list under the
 * key search.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.OnMapPerson;

public class SearchOnMapOperation extends SingleOperation {
    public SearchOnMapOperation() {
        super("search");
    }

    @Override
    protected Bundle buildBundle(Object objResult) throws CustomRequestException {

        Bundle bundle = super.buildBundle(objResult);

        JSONObject result = (JSONObject) objResult;
        try {
            // A missing or non-array result jumps to the outer catch, leaving the bundle without a
            // search entry.
            final JSONArray searchResult = result.getJSONArray("result");
            // The list is presized to the array length, but entries that fail to parse are
            // skipped, so the list can end up shorter.
            final ArrayList<OnMapPerson> strawberries = new ArrayList<OnMapPerson>(searchResult.length());
            for(int i = 0; i < searchResult.length(); i++) {
                // The per-entry try lets one malformed person be logged and skipped without losing
                // the others.
                try {
                final JSONObject person = searchResult.getJSONObject(i);
                double longitude = 0, latitude = 0;
                final JSONArray locationArray = person.getJSONArray("location");
                // location is read as [longitude, latitude] in that order. With fewer than two
                // values, both stay 0, so such a person is placed at 0,0.
                if(locationArray.length() > 1) {
                    longitude = locationArray.getDouble(0);
                    latitude = locationArray.getDouble(1);
                }
                // avatar_180 becomes null when missing or JSON null. strawberry and moderated
                // default to false in both cases because isNull is true for missing keys. login,
                // name and sex are required.
                final OnMapPerson onMapPerson = new OnMapPerson(
                        person.getString("login"),
                        person.getString("name"),
                        person.getString("sex"),
                        person.isNull("avatar_180") ? null : person.getString("avatar_180"),
                        latitude,
                        longitude,
                        !person.isNull("strawberry") && person.getBoolean("strawberry"),
                        !person.isNull("moderated") && person.getBoolean("moderated"));
                strawberries.add(onMapPerson);
                } catch (JSONException e) {
                    Log.w("SearchOnMapOperation", "Skipping malformed person at index " + i, e);
                }
            }
            bundle.putParcelableArrayList("search", strawberries);
        } catch (JSONException ignored) {}
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "map";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();

            json.put("sw_x", getRequest().getString("sw_x"));
            json.put("sw_y", getRequest().getString("sw_y"));
            json.put("ne_x", getRequest().getString("ne_x"));
            json.put("ne_y", getRequest().getString("ne_y"));
            json.put("source", getRequest().getString("source"));

            return json;
        } catch (JSONException e2) {}

        return null;
    }


}
