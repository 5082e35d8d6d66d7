/*
 * Sends a "code" to "pay/up" with method "free-up" and reports the outcome as a success flag plus
 * optional "msg" and "confirm" strings. Unlike the other operations in this package, a malformed
 * response is not swallowed. buildBundle turns any JSONException into an APIException, so the
 * caller sees an error instead of a partial Bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class UserFreePageUpOperation extends SingleOperation {
    public UserFreePageUpOperation() {
        super("pay/up");
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {
            JSONObject json = (JSONObject) object;

            // A missing or null "success" counts as false instead of throwing.
            boolean success = !json.isNull("success") && json.getBoolean("success");

            bundle.putBoolean("success", success);
            // "msg" and "confirm" are optional and copied only when their keys exist.
            if (json.has("msg")) {
                bundle.putString("msg", json.getString("msg"));
            }
            if (json.has("confirm")) {
                bundle.putString("confirm", json.getString("confirm"));
            }


        } catch (JSONException e) {
            // The error is logged and printed, then rethrown as an APIException with code 0, so
            // the Bundle built so far is never returned.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "free-up";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            // "code" must be in the request; a JSONException yields a null body.
            jsonBody.put("code", getRequest().getString("code"));
            return jsonBody;
        } catch (JSONException e) {
            return null;
        }
    }
}
