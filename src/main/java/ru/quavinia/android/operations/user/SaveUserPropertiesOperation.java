/*
 * Sends a save-property call whose JSON body is parsed from the query string the caller stored
 * under the request's params key.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class SaveUserPropertiesOperation extends SingleOperation {

    public SaveUserPropertiesOperation() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "save-property";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject obj;
        try {
            obj = JsonHelper.parseQuery(getRequest().getString("params"));
            // An empty parse result and a JSONException both give a null body rather than an empty
            // object.
            if (JsonHelper.isEmpty(obj)) return null;
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }
}
