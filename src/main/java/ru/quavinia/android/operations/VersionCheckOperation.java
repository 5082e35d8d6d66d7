/*
 * Checks the app version with version-check under the util operation, sending app_uid and version.
 * The server's message, action and optional url are returned in the bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckOperation extends SingleOperation {

    public VersionCheckOperation() {
        super("util");
    }

    @Override
    protected Bundle buildBundle(Object objResult) throws CustomRequestException {
        Bundle bundle = super.buildBundle(objResult);
        // message and action are required. If either is missing, the catch returns what was put so
        // far; a missing action, for example, leaves only message.
        try {
            JSONObject result = (JSONObject) objResult;
            bundle.putString("message", result.getString("message"));
            bundle.putString("action", result.getString("action"));
            // url is added only when the key exists and is not JSON null.
            if(!result.isNull("url")) {
                bundle.putString("url", result.getString("url"));
            }
        } catch (JSONException ignored) {}

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "version-check";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();

            json.put("app_uid", getRequest().getString("app_uid"));
            json.put("version", getRequest().getString("version"));

            return json;
        } catch (JSONException e) {
        }
        return null;
    }
}
