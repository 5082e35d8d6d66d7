/*
 * Builds the body for the abuse-user API method, passing "feedback" to the base constructor and
 * copying login, cause_id and message from the request parameters into one JSON object.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class AbuseUserOperation extends SingleOperation {

	public AbuseUserOperation() {
		super("feedback");
	}

	@Override
	public String getApiMethod() {
		return "abuse-user";
	}
	
	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject object = new JSONObject();
			object.put("login", getRequest().getString("login"));
			object.put("cause_id", getRequest().getInt("cause_id"));
			object.put("message",  getRequest().getString("message"));
			return object;
		} catch (JSONException e) {
		}
		// Reached only when reading or putting a parameter throws JSONException, so no body is
		// sent.
		return null;
	}
}
