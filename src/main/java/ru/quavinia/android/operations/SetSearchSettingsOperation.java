/*
 * Sends search settings to set-settings under the search operation, building the JSON body by
 * passing the request's SETTINGS_FIELD string to JsonHelper.parseQuery.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.utils.JsonHelper;

public class SetSearchSettingsOperation extends SingleOperation {
    public SetSearchSettingsOperation() {
        super("search");
    }

    @Override
    public String getApiMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final JSONObject json = JsonHelper.parseQuery(getRequest().getString("SETTINGS_FIELD"));
            // An empty parsed result returns a null body, the same as a parse failure.
            if(JsonHelper.isEmpty(json))
                return null;
            return json;
        } catch (JSONException e) {
        }
        return null;
    }
}
