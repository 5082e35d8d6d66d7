/*
 * Looks up the coordinates of a city. The request's city_id is sent to the location-by-city-id
 * method under util, and the lat and lng of the reply are stored as doubles.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLatLngByCityOperation extends SingleOperation {

    public GetLatLngByCityOperation() {
        super("util");
    }

    @Override
    public String getApiMethod() {
        return "location-by-city-id";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject obj = new JSONObject();
            // If building the body throws JSONException, null is returned and no body is sent.
            obj.put("city_id", this.getRequest().getInt("city_id"));
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            // Both keys must sit at the top level of the response. A missing or non-numeric one is
            // rethrown as a CustomRequestException that carries the original cause.
            JSONObject location = (JSONObject) data;
            bundle.putDouble("lng", location.getDouble("lng"));
            bundle.putDouble("lat", location.getDouble("lat"));
        } catch (JSONException e) {
            // parsing error
            throw new CustomRequestException("Invalid location response", e) {
            };
        }
        return bundle;
    }
}
