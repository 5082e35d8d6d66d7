/*
 * Builds the set-settings body for "settings/email", sending only the request's "new_email"
 * string; a JSONException gives a null body.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SetEmailSettingsOperation extends SingleOperation {

    public SetEmailSettingsOperation() {
        super("settings/email");
    }

    @Override
    public String getApiMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();

            // The old address is not sent; the body holds this one key.
            jsonObject.put("new_email", getRequest().getString("new_email"));

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }
}
