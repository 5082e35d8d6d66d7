/*
 * Sends the save-aboutme method, passing "user/profile" to the base constructor, with a body
 * holding the login and the "about" text from the request.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SaveUserAboutmeOperation extends SingleOperation {

    public SaveUserAboutmeOperation() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "save-aboutme";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("login", getRequest().getString("login"));
            body.put("about", getRequest().getString("about"));
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and null is returned rather than a
            // partial body.
            e.printStackTrace();
            return null;
        }
        return body;
    }
}
