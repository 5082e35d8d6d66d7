/*
 * Builds the request body for the "block-email" call under "settings/notify", carrying a single
 * boolean taken from the request's "block_email" value.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class BlockEmailNotificationsOperation extends SingleOperation {

    public BlockEmailNotificationsOperation() {
        super("settings/notify");
    }

    @Override
    public String getApiMethod() {
        return "block-email";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("block_email", getRequest().getBoolean("block_email"));

            return jsonObject;
        } catch (JSONException e) {
            // A JSONException gives a null body rather than an exception.
            return null;
        }
    }
}
