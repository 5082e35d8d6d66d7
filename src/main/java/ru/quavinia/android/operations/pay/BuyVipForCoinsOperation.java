/*
 * Passes "pay/super" to SingleOperation and calls API method "pay-invoice" with only the request's
 * invoice_id. The response goes through the inherited buildBundle unchanged.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class BuyVipForCoinsOperation extends SingleOperation {

    public BuyVipForCoinsOperation() {
        super("pay/super");
    }

    @Override
    public String getApiMethod() {
        return "pay-invoice";
    }

    /**
     * Returns null only when building the body throws JSONException.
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
