/*
 * Calls "fix-email" under "registration" with the request's email, then copies the email in the
 * response into the result bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class FixEmailOperation extends SingleOperation {

    public FixEmailOperation() {
        super("registration");
    }

    @Override
    protected Bundle buildBundle(Object responseData) throws CustomRequestException {
        // Starts from the base bundle. The response must be a JSONObject, or the cast below throws
        // ClassCastException; if it has no email, the bundle goes back without that key.
        Bundle b = super.buildBundle(responseData);
        try {
            b.putString("email", ((JSONObject) responseData).getString("email"));
        } catch (JSONException ignore) {
        }
        return b;
    }

    @Override
    public String getApiMethod() {
        return "fix-email";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject body = new JSONObject();

            String email = getRequest().getString("email");

            body.put("email", email);

            return body;
        } catch (JSONException e) {
            // A missing email returns null instead of a body.
            return null;
        }
    }
}
