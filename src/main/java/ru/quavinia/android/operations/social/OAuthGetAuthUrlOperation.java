/*
 * Requests an OAuth authorization URL for a service: the body carries "service" and the "mobile"
 * flag, and the response's "auth_url" and "muid" strings are copied into the bundle.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class OAuthGetAuthUrlOperation extends SingleOperation {

    public OAuthGetAuthUrlOperation() {
        super("registration");
    }

    @Override
    protected Bundle buildBundle(Object jObj) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(jObj);

        try {
            final JSONObject json = (JSONObject) jObj;

            bundle.putString("auth_url", json.getString("auth_url"));
            bundle.putString("muid", json.getString("muid"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // A missing or mistyped key becomes an APIException with code 0, so the caller gets a
            // failure instead of a bundle lacking auth_url or muid.
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "OAuthGetAuthUrl";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("service", getRequest().getString("service"));
            jsonObject.put("mobile", getRequest().getBoolean("mobile"));

            return jsonObject;
        } catch (JSONException e) {
            // On the request side a JSONException just yields a null body.
            return null;
        }
    }

}
