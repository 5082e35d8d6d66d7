package ru.quavinia.android.readers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserFeedback;

/**
 * 1. feedback_id - string
 * 2. category_name - string
 * 3. message - string
 * 4. assigned - boolean
 */
public class UserFeedbackReader implements JSONReader<UserFeedback> {
	public UserFeedback readUserFeedback(JSONObject object) throws JSONException {

		// 1. feedback_id - string
		int feedback_id = Integer.parseInt(object.getString("feedback_id"));

		// 2. category_name - string
		String category_name = object.getString("category_name");

		// 3. message - string
		String message = object.getString("message");

		// 4. assigned - boolean
		boolean assigned = object.getBoolean("assigned");

		// All four keys are required; a missing one throws JSONException.
		return new UserFeedback(feedback_id, category_name, message, assigned);
	}
}
