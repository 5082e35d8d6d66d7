/*
 * Passes "blocked" to SingleOperation with the method "add", and sends a body holding only the
 * request's login.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBlockOperation extends SingleOperation {

    public AddBlockOperation() {
        super("blocked");
    }

    @Override
    public String getApiMethod() {
        return "add";
    }

    @Override
    public JSONObject getJsonBody() {

        try {
            JSONObject body = new JSONObject();

            String login = getRequest().getString("login");

            body.put("login", login);

            return body;
        } catch (JSONException e) {
            // A missing login or any other JSONException yields null instead of a body.
            return null;
        }
    }
}
