/*
 * Passes "favorites" to SingleOperation with the method "del", and sends a body holding only the
 * request's login.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoriteOperation extends SingleOperation {

    public DeleteFavoriteOperation() {
        super("favorites");
    }

    @Override
    public String getApiMethod() {
        return "del";
    }

    @Override
    public JSONObject getJsonBody() {

        try {
            JSONObject body = new JSONObject();

            String login = getRequest().getString("login");

            body.put("login", login);

            return body;
        } catch (JSONException e) {
            // A missing login or any other JSONException returns null, so no body is built.
            return null;
        }
    }
}
