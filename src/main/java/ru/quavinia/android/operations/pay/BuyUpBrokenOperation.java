/*
 * Passes "pay/up" to SingleOperation and calls API method "android-broken-invoice" with an invoice
 * id and two receipt values taken from the request. It copies the server's boolean "result" into
 * the result bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class BuyUpBrokenOperation extends SingleOperation {

    public BuyUpBrokenOperation() {
        super("pay/up");
    }

    /**
     * Extends the base bundle with "result". If the response has no boolean "result", the
     * exception is ignored and the key is not set.
     */
    @Override
    protected Bundle buildBundle(Object o) throws CustomRequestException {
        Bundle bundle = super.buildBundle(o);

        try {
            boolean result = ((JSONObject)o).getBoolean("result");
            bundle.putBoolean("result", result);
        } catch (JSONException ignored) {
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "android-broken-invoice";
    }

    /**
     * Copies invoice_id, receipt_data and receipt_sign from the request as strings. It returns
     * null only if building throws JSONException.
     */
    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("invoice_id", getRequest().getString("invoice_id"));
            object.put("receipt_data", getRequest().getString("receipt_data"));
            object.put("receipt_sign", getRequest().getString("receipt_sign"));
            return object;
        } catch (JSONException ignored){
        }
        return null;
    }
}
