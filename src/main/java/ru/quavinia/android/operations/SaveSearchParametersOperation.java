/*
 * Saves the user's search parameters through save-settings under the search operation. getJsonBody
 * copies the age range, iam, target, place_country, place_region, place_city and starget from the
 * request into the body. buildBundle adds nothing to the base bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSearchParametersOperation extends SingleOperation {
	public SaveSearchParametersOperation() {
        super("search");

	}

    @Override
    protected Bundle buildBundle(Object objResult) throws CustomRequestException {

        // Only the base empty bundle is returned; nothing from the save result reaches the caller.
        Bundle bundle = super.buildBundle(objResult);

        return bundle;
    }

	@Override
	public String getApiMethod() {
		return "save-settings";
	}

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            JSONObject json = new JSONObject();

            // The ages are held as ints in the request but sent as decimal strings, so age_from 18
            // goes out as "18".
            json.put("age_from", Integer.toString(request.getInt("age_from")));
            json.put("age_to", Integer.toString(request.getInt("age_to")));
            json.put("iam", request.getString("iam"));
            json.put("target", request.getString("target"));
            json.put("place_country", request.getString("place_country"));
            json.put("place_region", request.getString("place_region"));
            json.put("place_city", request.getString("place_city"));
            json.put("starget", request.getString("starget"));

            return json;
        } catch (JSONException e) {
        }

        return null;
    }
}
