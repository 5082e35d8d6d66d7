/*
 * Calls "history-clear" under "messages/chat", copying the request's contact into the body under
 * the same key.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearChatHistoryOperation extends SingleOperation {
    
    public ClearChatHistoryOperation() {
        super("messages/chat");
    }

    @Override
    public String getApiMethod() {
        return "history-clear";
    }

    @Override
    public JSONObject getJsonBody() {

        try {
            JSONObject body = new JSONObject();

            String login = getRequest().getString("contact");

            body.put("contact", login);

            return body;
        } catch (JSONException e) {
            // A missing contact or any other JSONException returns null in place of a body.
            return null;
        }
    }
}
