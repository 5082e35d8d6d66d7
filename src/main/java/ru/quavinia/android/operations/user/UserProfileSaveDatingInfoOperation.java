/*
 * Saves dating details through "save-znakomstva" on "user/profile". The body is whatever
 * JsonHelper.parseQuery makes of the request's "params" string.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class UserProfileSaveDatingInfoOperation extends SingleOperation {

    public UserProfileSaveDatingInfoOperation() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "save-znakomstva";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = JsonHelper.parseQuery(getRequest().getString("params"));
            // An empty parsed result and a JSONException both give a null body.
            if (JsonHelper.isEmpty(json))
                return null;
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

}
