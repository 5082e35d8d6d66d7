/*
 * Sends a status-update call carrying the login and status strings from the request. On reply it
 * copies the response's id field, when present, into the result bundle under id.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class UpdateUserStatusOperation extends SingleOperation {

    public UpdateUserStatusOperation() {
        super("user/profile");
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        try {
            JSONObject json = (JSONObject) response;
            // A missing id is skipped, and a JSONException is only logged, so the bundle from the
            // superclass is still returned.
            if (json.has("id")) bundle.putString("id", json.getString("id"));
        } catch (JSONException e) {
            Log.e("SAVE_STATUS", e.getMessage());
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "status-update";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("login", getRequest().getString("login"));
            obj.put("status", getRequest().getString("status"));
            return obj;
        } catch (JSONException e) {
            // A failure while building the body is printed and yields a null body.
            e.printStackTrace();
            return null;
        }
    }

}
