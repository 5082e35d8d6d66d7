/*
 * Asks "pay/cash" with method "pay-info" for an invoice covering a requested number of coins, and
 * returns the server's "invoice_id" in the Bundle under the shorter key "id".
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetPayCashInfoOperation extends SingleOperation {

    public GetPayCashInfoOperation() {
        super("pay/cash");
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {
            JSONObject body = (JSONObject) object;
            // A missing "invoice_id" throws a JSONException that is swallowed, so callers must
            // expect "id" to be absent.
            String id = body.getString("invoice_id");
            bundle.putString("id", id);
        }catch (JSONException ignore){}
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "pay-info";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            // "coins" is read from the request without a presence check; any JSONException while
            // building the body yields null instead of propagating.
            jsonBody.put("coins", getRequest().getInt("coins"));
            return jsonBody;
        } catch (JSONException e) {
            return null;
        }
    }
}
