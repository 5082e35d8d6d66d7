/*
 * Builds the body for the "settings/password" operation from the request's "new_password" and
 * "old_password" strings, both copied unchanged into the JSON.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class ChangePasswordOperation  extends SingleOperation {

    public ChangePasswordOperation() {
        super("settings/password");
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("new_password", getRequest().getString("new_password"));
            jsonObject.put("old_password", getRequest().getString("old_password"));

            return jsonObject;
        } catch (JSONException e) {
            // On a JSONException the body is null instead of a partially filled object.
            return null;
        }
    }
}
