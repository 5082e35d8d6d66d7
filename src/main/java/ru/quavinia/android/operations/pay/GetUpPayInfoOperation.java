/*
 * Requests an invoice for a given "count" from "pay/up" with method "pay-info". It returns the
 * invoice id, its price and "money" in the Bundle. UpPayOperation uses the same "pay/up" string
 * with method "pay-invoice" and takes an "invoice_id" as its input.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetUpPayInfoOperation extends SingleOperation {

    public GetUpPayInfoOperation() {
        super("pay/up");
    }


    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {
            JSONObject body = (JSONObject) object;
            // The three values are stored one at a time. A missing "price" therefore leaves
            // "invoice_id" already in the Bundle while "price" and "money" are absent, so callers
            // should check each key.
            String invoice_id = body.getString("invoice_id");
            bundle.putString("invoice_id",invoice_id);
            int price = body.getInt("price");
            bundle.putInt("price",price);
            int money = body.getInt("money");
            bundle.putInt("money",money);
        }catch (JSONException ignore) { }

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
            // "count" is read without a presence check; a JSONException here yields a null body.
            jsonBody.put("count", getRequest().getInt("count"));
            return jsonBody;
        } catch (JSONException e) {
            return null;
        }

    }
}
