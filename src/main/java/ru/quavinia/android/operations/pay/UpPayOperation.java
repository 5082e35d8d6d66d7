/*
 * Pays an invoice under "pay/up" with method "pay-invoice", sending only the request's
 * "invoice_id", the key under which GetUpPayInfoOperation stores its invoice id.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class UpPayOperation extends SingleOperation {

    public UpPayOperation() {
        super("pay/up");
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
            // A JSONException here yields a null body instead of propagating.
            jsonBody.put("invoice_id", getRequest().getString("invoice_id"));
            return jsonBody;
        } catch (JSONException e) {
            return null;
        }
    }
}
