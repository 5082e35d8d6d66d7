/*
 * Sends the status-delete method, passing "user/profile" to the base constructor, with a body made
 * of the login and the status id read from the request.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeleteUserStatusOperation extends SingleOperation {

    public DeleteUserStatusOperation() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "status-delete";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("login", getRequest().getString("login"));
            body.put("id", getRequest().getString("id"));
        } catch (JSONException e) {
            // A JSONException here is logged, and null is returned instead of a partly filled
            // body.
            e.printStackTrace();
            return null;
        }
        return body;
    }
}
