/*
 * Turns the "settings/email" get-settings response into a Bundle, adding "old_email" and
 * "new_email" to whatever the base class already put there.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetEmailSettingsOperation extends SingleOperation {

    public GetEmailSettingsOperation() {
        super("settings/email");
    }

    @Override
    protected Bundle buildBundle(Object jObj) throws CustomRequestException {
        final Bundle bundle  = super.buildBundle(jObj);

        try {
            JSONObject json = (JSONObject) jObj;

            // isNull is true for both a missing key and a JSON null, so either case leaves the key
            // out of the bundle rather than storing null.
            if (!json.isNull("old_email")) {
                bundle.putString("old_email", json.getString("old_email"));
            }

            if (!json.isNull("new_email")) {
                bundle.putString("new_email", json.getString("new_email"));
            }

        } catch (JSONException e) { }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "get-settings";
    }

}
