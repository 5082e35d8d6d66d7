/*
 * Sends the "map-iam-here" API method under "user/profile" with a body of "lng" and "lat" strings
 * copied from the request. A JSONException while building the body yields null; result parsing is
 * left to SingleOperation.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class PutToMapOperation extends SingleOperation {

    public PutToMapOperation() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "map-iam-here";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject data = new JSONObject();
            data.put("lng", getRequest().getString("lng"));
            data.put("lat", getRequest().getString("lat"));
            return data;
        } catch (JSONException e) {
        }
        return null;
    }
}
