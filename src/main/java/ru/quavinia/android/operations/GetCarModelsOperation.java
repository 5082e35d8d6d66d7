/*
 * Sends the chosen firm id and converts the reply's models into CarModel objects stored in the
 * bundle. getJsonBody supplies the request body and buildBundle the result.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.CarModel;

/**
 * Loads the models of the car firm given by the request's "firm_id" from "info/car/model": each
 * "models" entry has an "id" and a "name". The list goes into the bundle under "models".
 */
public class GetCarModelsOperation extends SingleOperation {

    public GetCarModelsOperation() {
        super("info/car/model");
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();
            // The id is read from the caller's request with getInt and goes out as a JSON number.
            json.put("firm_id", getRequest().getInt("firm_id"));
            return json;
        } catch (JSONException e) {
            // If building the body fails, the operation gets null in place of a body.
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            // A reply that is not a JSON object, or that has no "models" array, fails here with
            // the same API error as a bad entry.
            JSONArray items = ((JSONObject) data).getJSONArray("models");
            ArrayList<CarModel> models = new ArrayList<CarModel>();
            // Models keep the server's order. An empty array gives an empty list under "models",
            // so the key is always present after a successful parse.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                CarModel model = new CarModel();
                // A missing "id" or "name" throws, which fails the whole list rather than skipping
                // that model.
                model.setId(item.getInt("id"));
                model.setName(item.getString("name"));
                models.add(model);
            }
            bundle.putParcelableArrayList("models", models);
        } catch (JSONException | ClassCastException e) {
            // Any parse failure becomes code 0 with the message "JSONException", and the
            // underlying exception is not attached.
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
