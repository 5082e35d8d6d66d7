/*
 * Passes "pay/gallery" to SingleOperation and calls API method "pay-invoice" with only the
 * request's invoice_id. The response goes through the inherited buildBundle unchanged.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GalleryPayOperation extends SingleOperation {

    public GalleryPayOperation() {
        super("pay/gallery");
    }

    @Override
    public String getApiMethod() {
        return "pay-invoice";
    }

    /**
     * Returns null only when a JSONException occurs while building the body.
     */
    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("invoice_id", getRequest().getString("invoice_id"));
            return object;
        } catch (JSONException ignored){
        }
        return null;
    }
}
