/*
 * Passes "favorites" to SingleOperation with the method "add", and sends a body holding only the
 * request's login.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoriteOperation extends SingleOperation {

    public AddFavoriteOperation() {
        super("favorites");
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
            // A missing login or any other JSONException makes this return null.
            return null;
        }
    }
}
