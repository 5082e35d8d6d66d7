/*
 * Saves the user's interests through save-interest, passing "user/profile" to the base
 * constructor, by turning the "___"-joined interests string into a JSON array and sending it with
 * the login.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SaveUserInterestsOperation extends SingleOperation {

	public SaveUserInterestsOperation() {
		super("user/profile");
	}

	@Override
	public String getApiMethod() {
		return "save-interest";
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject body = new JSONObject();
			String interests = getRequest().getString("interests");
			JSONArray json = new JSONArray();
			// Each "___"-separated piece becomes one array element: "a___b" gives ["a","b"], while
			// an empty string gives a single empty element, and trailing empty pieces are dropped
			// by split.
			for(String e: interests.split("___"))
				json.put(e);
			body.put("interests", json);
			body.put("login", getRequest().getString("login"));
			return body;
		} catch (JSONException ex) {
		}
		return null;
	}
}
