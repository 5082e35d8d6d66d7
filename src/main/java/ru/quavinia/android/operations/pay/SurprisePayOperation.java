/*
 * Pays an existing invoice under "pay/surprise" by sending its "invoice_id" with method
 * "pay-invoice"; the SingleOperation base class handles the response entirely.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SurprisePayOperation extends SingleOperation {

    public SurprisePayOperation() {
        super("pay/surprise");
    }

    @Override
    public String getApiMethod() {
        return "pay-invoice";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            // The id must already be in the request; if building the body throws, null is
            // returned.
            jsonBody.put("invoice_id", getRequest().getString("invoice_id"));
            return jsonBody;
        } catch (JSONException e) {
        }
        return null;
    }
}
