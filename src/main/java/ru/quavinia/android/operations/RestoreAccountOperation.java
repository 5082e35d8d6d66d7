/*
 * Asks profile-restore, under the feedback operation, to restore an account identified by
 * whichever of email and pid the request holds; the response bundle stays empty.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreAccountOperation extends SingleOperation {


    public RestoreAccountOperation() {
        super("feedback");
    }



    @Override
    public String getApiMethod() {
        return "profile-restore";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();

            // Both keys are optional; a request with neither sends an empty JSON object.
            if (getRequest().contains("email")) {
                json.put("email", getRequest().getString("email"));
            }
            if (getRequest().contains("pid")) {
                json.put("pid", getRequest().getString("pid"));
            }
            return json;
        } catch (JSONException e) {

            return null;
        }

    }

}
