/*
 * Sends a "pay-free" request to "pay/surprise" carrying a surprise id, a text, an only_user flag
 * and a login, all copied from the request. No response parsing is added beyond the base class.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SurpriseFreeOperation extends SingleOperation {
    public SurpriseFreeOperation() {
        super("pay/surprise");
    }

    @Override
    public String getApiMethod() {
        return "pay-free";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            // All four values are read from the request without presence checks. A JSONException
            // from any put discards the partial body, and the method returns null below.
            jsonBody.put("surprise_id", getRequest().getString("surprise_id"));
            jsonBody.put("text", getRequest().getString("text"));
            jsonBody.put("only_user", getRequest().getBoolean("only_user"));
            jsonBody.put("login", getRequest().getString("login"));
            return jsonBody;
        } catch (JSONException e) {
        }
        return null;
    }
}
