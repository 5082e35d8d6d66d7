/*
 * Sends the save-aboutsex method, passing "user/profile" to the base constructor, with a body that
 * JsonHelper.parseQuery builds from the request's "params" string.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class SaveUserAboutSexOperation extends SingleOperation {

	public SaveUserAboutSexOperation() {
		super("user/profile");
	}

	@Override
	public String getApiMethod() {
		return "save-aboutsex";
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject body = JsonHelper.parseQuery(getRequest().getString("params"));
			// An empty parse result sends no body at all instead of an empty JSON object.
			if(!JsonHelper.isEmpty(body))
				return body;
		} catch (JSONException ex) {
		}
		return null;
	}
}
