/*
 * Calls "close-feedback" under "feedback" with the request's integer feedback_id.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFeedbackOperation extends SingleOperation {

    public DeleteFeedbackOperation() {
        super("feedback");
    }

    @Override
    public String getApiMethod() {
        return "close-feedback";
    }

    @Override
    public JSONObject getJsonBody() {

        // A JSONException is ignored, so an empty body object is still returned, never null.
        JSONObject body = new JSONObject();
        try {
            body.put("feedback_id", getRequest().getInt("feedback_id"));
        } catch (JSONException ignore) {
        }

        return body;
    }
}
