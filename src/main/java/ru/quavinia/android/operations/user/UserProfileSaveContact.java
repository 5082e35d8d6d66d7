/*
 * Saves one contact value for a user by sending login, contact_type and contact_value from the
 * request to "user/profile" with the method "set-contact-value". All three values must be in the
 * request. If building the JSON fails, the stack trace is printed and the body is null.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class UserProfileSaveContact extends SingleOperation {

    public UserProfileSaveContact() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "set-contact-value";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();
            json.put("login", getRequest().getString("login"));
            json.put("contact_type", getRequest().getString("contact_type"));
            json.put("contact_value", getRequest().getString("contact_value"));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
