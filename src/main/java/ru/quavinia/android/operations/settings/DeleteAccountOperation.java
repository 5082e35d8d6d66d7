/*
 * Builds the body for the "settings/delete" operation: "reason" is always sent, while four other
 * keys are copied only when the request holds them.
 */
package ru.quavinia.android.operations.settings;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeleteAccountOperation extends SingleOperation {

    public DeleteAccountOperation() {
        super("settings/delete");
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();

            Request request = getRequest();

            jsonObject.put("reason", request.getString("reason"));

            // Each optional key below is added only when request.contains() reports true for it, so
            // absent keys stay out of the JSON.
            if (request.contains("reason_text")) {
                jsonObject.put("reason_text", request.getString("reason_text"));
            }

            if (request.contains("period")) {
                // The period arrives as a string and goes out as a JSON number, so "30" becomes
                // 30; a non-numeric string throws NumberFormatException, which the JSONException
                // handler below does not catch.
                jsonObject.put("period", Integer.parseInt(request.getString("period")));
            }

            if (request.contains("deleted_allow_mail")) {
                jsonObject.put("deleted_allow_mail", request.getBoolean("deleted_allow_mail"));
            }

            if (request.contains("pid")) {
                jsonObject.put("pid", getRequest().getString("pid"));
            }

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }
}
