/*
 * Requests the full contact value for one contact of a user through get-full-contact. The request
 * body carries the login and an integer contact_id. The response's "contact" string is copied into
 * the result bundle under "value", on top of what the base class already put there.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public final class GetFullPhoneNumberOperation extends SingleOperation {
    public GetFullPhoneNumberOperation() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "get-full-contact";
    }

    @Override
    public JSONObject getJsonBody() {
        // The object is created inside the try, so any JSONException from reading or putting
        // either key leads to the null return below.
        JSONObject jsonbody = null;
        try {
            jsonbody = new JSONObject();
            jsonbody.put("login", getRequest().getString("login"));
            jsonbody.put("contact_id", getRequest().getInt("contact_id"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonbody;
    }

    @Override
    public JSONArray getArrayBody() {
        // No array body is sent; only the JSON object from getJsonBody is used.
        return null;
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        // Starts from the base bundle, so entries added by the superclass are kept and "value" is
        // added to them.
        Bundle bundle = super.buildBundle(data);
        JSONObject jsonData = (JSONObject) data;
        try {
            String phone = jsonData.getString("contact");
            bundle.putString("value", phone);
            return bundle;
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ex.printStackTrace();
            // A response without a readable "contact" key is reported as an APIException with code
            // 0 rather than as an empty result.
            throw new APIException(0, "JSONException");
        }
    }
}
