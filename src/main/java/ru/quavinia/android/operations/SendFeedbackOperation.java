package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends feedback. "message" and "category_id" are always sent, while "json_info", "uname" and
 * "email" are added only when the request has them.
 */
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

            json.put("message", getRequest().g("message"));
            json.put("category_id", getRequest().g("category_id"));

            if (getRequest().a("json_info")) {
                json.put("json_info", getRequest().g("json_info"));
            }
            if (getRequest().a("uname")) {
                json.put("uname", getRequest().g("uname"));
            }
            if (getRequest().a("email")) {
                json.put("email", getRequest().g("email"));
            }
            return json;
        } catch (JSONException e) {
        }
        return null;
    }

}
