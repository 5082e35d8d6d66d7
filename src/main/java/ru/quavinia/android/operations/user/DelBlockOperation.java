/*
 * Sends the del method, passing "blocked" to the base constructor, with a JSON body that holds
 * only the login taken from the request.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DelBlockOperation extends SingleOperation {
	public DelBlockOperation() {
		super("blocked");
	}

	@Override
	public String getApiMethod() {
		return "del";
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject object = new JSONObject();
			object.put("login", getRequest().getString("login"));
			return object;
		} catch (JSONException e) {
		}
		// Reached only if building the body threw JSONException.
		return null;
	}
}
