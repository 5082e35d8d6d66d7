/*
 * Removes a login from the hidden "who can watch" list with the "hidden-who-can-watch-del" method;
 * the body holds only that login from the request, and a JSONException while building it yields
 * null.
 */
package ru.quavinia.android.operations.media;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class HiddenContactDelOperation extends SingleOperation {

    public HiddenContactDelOperation() {
        super("user/photos");
    }

    @Override
    public String getApiMethod() {
        return "hidden-who-can-watch-del";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("login", getRequest().getString("login"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
