/*
 * Fetches site statistics from info/stat with no request body. The online, total and new counts
 * from the reply's "stat" object are stored in the bundle as ints.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public final class GetInfoOnlineOperation extends SingleOperation {

    public GetInfoOnlineOperation() {
        super("info/stat");
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() {
        return null;
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject json = (JSONObject) data;
            // All three counts are required, and the stat object is looked up again for each one.
            int online = json.getJSONObject("stat").getInt("online");
            int total = json.getJSONObject("stat").getInt("total");
            int newU = json.getJSONObject("stat").getInt("new");
            bundle.putInt("online", online);
            bundle.putInt("total", total);
            bundle.putInt("new", newU);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // A missing stat object or count becomes an APIException with code 0, rather than a
            // bundle with some counts absent.
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

}
