/*
 * Asks the server for a location derived from the caller's IP. The call uses the registration path
 * with method ip2geo and a body with full set to true. The ids and names of city, region and
 * country are copied from the reply's "geo" object into the bundle as strings.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGeoByIPOperation extends SingleOperation {

    public GetGeoByIPOperation() {
        super("registration");
    }

    @Override
    public String getApiMethod() {
        return "ip2geo";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("full", true);
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        // Every failure is swallowed, including a missing "geo" object or a failed cast. Keys are
        // copied in order, so a failure keeps the keys already put: if region_id is missing, only
        // city_id is stored. Callers must therefore expect absent keys.
        try {
            JSONObject json = (JSONObject) data;
            JSONObject location = json.getJSONObject("geo");
            bundle.putString("city_id", location.getString("city_id"));
            bundle.putString("region_id", location.getString("region_id"));
            bundle.putString("country_id", location.getString("country_id"));
            bundle.putString("city_name", location.getString("city_name"));
            bundle.putString("region_name", location.getString("region_name"));
            bundle.putString("country_name", location.getString("country_name"));
        } catch (Exception e) {
            // failed to parse
        }
        return bundle;
    }
}
