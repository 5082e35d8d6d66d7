/*
 * Requests an invoice from "pay/super" with method "pay-info" for a number of days, optionally for
 * another login. It returns price, money and invoice id in the Bundle. GetVipInfoOperation uses
 * the same "pay/super" string without a method override.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetVipInvoiceOperation extends SingleOperation {

    public GetVipInvoiceOperation() {
        super("pay/super");
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);

        try {
            JSONObject jsonObject = (JSONObject) object;

            // Values are read as strings and then parsed, so both JSON numbers and numeric strings
            // are accepted. A non-numeric string throws NumberFormatException, which the
            // JSONException catch does not absorb. A missing key stops the sequence and leaves the
            // later keys unset.
            bundle.putInt("price", Integer.valueOf(jsonObject.getString("price")));
            bundle.putInt("money", Integer.valueOf(jsonObject.getString("money")));
            bundle.putString("invoice_id", jsonObject.getString("invoice_id"));
        }catch (JSONException ignored){}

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
            jsonBody.put("days", getRequest().getInt("days"));
            // "login_to" is added only when the request carries it; "days" is always sent.
            if(getRequest().contains("login_to")){jsonBody.put("login_to", getRequest().getString("login_to"));}
            return jsonBody;
        } catch (JSONException e) {
            return null;
        }

    }
}
