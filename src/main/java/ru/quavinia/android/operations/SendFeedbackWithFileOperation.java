package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.media.UploadOperation;

/**
 * Sends feedback with the file at the request's "file" path attached, through the same
 * "feedback" "send" command as SendFeedbackOperation. "message" and "category_id" are always
 * sent, while "json_info", "uname" and "email" are added only when the request has them.
 */
public class SendFeedbackWithFileOperation extends UploadOperation {

    public SendFeedbackWithFileOperation() {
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
            // The name of the multipart part that carries the file.
            json.put("file_name", "file_name");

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
