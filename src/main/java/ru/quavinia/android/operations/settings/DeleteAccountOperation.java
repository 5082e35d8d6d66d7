package ru.quavinia.android.operations.settings;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

/**
 * Sends the account-deletion request; only "reason" is always present in the body.
 */
public class DeleteAccountOperation extends SingleOperation {

    public DeleteAccountOperation() {
        super("settings/delete");
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();

            Request request = getRequest();

            jsonObject.put("reason", request.g("reason"));

            // Each optional key below is added only when request.a() reports true for it, so
            // absent keys stay out of the JSON.
            if (request.a("reason_text")) {
                jsonObject.put("reason_text", request.g("reason_text"));
            }

            if (request.a("period")) {
                // "period" is sent as a number; a non-numeric string throws NumberFormatException,
                // which this catch does not cover.
                jsonObject.put("period", Integer.parseInt(request.g("period")));
            }

            if (request.a("deleted_allow_mail")) {
                jsonObject.put("deleted_allow_mail", request.b("deleted_allow_mail"));
            }

            if (request.a("pid")) {
                jsonObject.put("pid", getRequest().g("pid"));
            }

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }
}
