/*
 * Fetches the price of one item named by the request's "thing_name" from "pay/price", and stores
 * it as an integer under "price".
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetPayInfoOperation extends SingleOperation {
    public GetPayInfoOperation() {
        super("pay/price");
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {

            JSONObject body = (JSONObject) object;
            // A missing or non-integer "price" is swallowed, which leaves the Bundle with only the
            // base class's contents.
            int price = body.getInt("price");
            bundle.putInt("price", price);


        } catch (JSONException ignore) { }
        return bundle;
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            // A JSONException while building the body falls through to the null return below, so
            // no partial body is sent.
            jsonBody.put("thing_name", getRequest().getString("thing_name"));
            return jsonBody;
        } catch (JSONException e) {
        }
        return null;
    }
}
