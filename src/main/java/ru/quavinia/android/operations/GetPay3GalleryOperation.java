/*
 * Sends the pay-invoice request under pay/gallery with the invoice_id taken from the request. With
 * no buildBundle override of its own, it leaves the reply to the inherited handling. If building
 * the body throws JSONException, no body is sent.
 */
package ru.quavinia.android.operations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetPay3GalleryOperation extends SingleOperation{

    public GetPay3GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }

    @Override
    public String getApiMethod() {
        return "pay-invoice";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("invoice_id", getRequest().getLong("invoice_id"));
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }

}
