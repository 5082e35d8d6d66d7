/*
 * Resets the VIP search settings with the reset-vip-settings method under the search operation,
 * sending no body fields. It returns the server's new settings as a map under new_settings.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.settings.API;

public class ResetSearchVipSettingsOperation extends SingleOperation {
	
	public ResetSearchVipSettingsOperation() {
        super("search");
	}

    @Override
    protected Bundle buildBundle(Object objResult) throws CustomRequestException {
        Bundle bundle = super.buildBundle(objResult);

        if(objResult == null) {
            return bundle;
        }

        JSONObject result = (JSONObject) objResult;
        try {
            // If new_settings is missing or not an object, the error is only reported to
            // Crashlytics. The bundle is then returned without new_settings, so callers must
            // handle its absence.
            bundle.putSerializable("new_settings", API.toMap(result.getJSONObject("new_settings")));
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return bundle;
    }

	@Override
	public String getApiMethod() {
		return "reset-vip-settings";
	}

    @Override
    public JSONObject getJsonBody() {
       return null;
    }
}
