/*
 * Calls "notify-when-online" under "user/profile", copying the request's login and its subscribe
 * flag into the body.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserSubscribeOperation extends SingleOperation {

    public AddUserSubscribeOperation() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "notify-when-online";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject body = new JSONObject();

            body.put("login", getRequest().getString("login"));
            body.put("subscribe", getRequest().getBoolean("subscribe"));

            return body;
        } catch (JSONException e) {
            // If either value is missing or cannot be read, null is returned and neither value is
            // sent.
            return null;
        }
    }
}
