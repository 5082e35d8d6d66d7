/*
 * Sends a feedback message via the send method under the feedback operation. message and
 * category_id are always copied into the body. json_info, uname and email are added only when the
 * request has them; the response bundle stays empty.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedbackOperation extends SingleOperation {


    public SendFeedbackOperation() {
        super("feedback");
    }



    @Override
    public String getApiMethod() {
        return "send";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();

            json.put("message", getRequest().getString("message"));
            json.put("category_id", getRequest().getString("category_id"));

            // Optional fields are omitted rather than sent empty.
            if (getRequest().contains("json_info")) {
                json.put("json_info", getRequest().getString("json_info"));
            }
            if (getRequest().contains("uname")) {
                json.put("uname", getRequest().getString("uname"));
            }
            if (getRequest().contains("email")) {
                json.put("email", getRequest().getString("email"));
            }
            return json;
        } catch (JSONException e) {
        }
        return null;
    }

}
