/*
 * Passes "pay/surprise" to SingleOperation and calls API method "pay-info" with the chosen
 * surprise, text, recipient login and an only_user flag. It copies invoice_id, price and money
 * from the response into the bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetGiftPayInfoOperation extends SingleOperation {

    public GetGiftPayInfoOperation() {
        super("pay/surprise");
    }


    /**
     * Copies the three keys in order, and a JSONException silently stops the rest. For example, if
     * "money" is missing, invoice_id and price are still present.
     */
    @Override
    protected Bundle buildBundle(Object o) throws CustomRequestException {

        Bundle bundle = super.buildBundle(o);

        try {
            JSONObject jsonObject = (JSONObject)o;
            bundle.putString("invoice_id", jsonObject.getString("invoice_id"));
            bundle.putInt("price", jsonObject.getInt("price"));
            bundle.putInt("money", jsonObject.getInt("money"));

        } catch (JSONException ignored) {
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "pay-info";
    }

    /**
     * Reads surprise_id, text and login as strings and only_user as a boolean from the request. It
     * returns null only on JSONException.
     */
    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("surprise_id", getRequest().getString("surprise_id"));
            object.put("text", getRequest().getString("text"));
            object.put("only_user", getRequest().getBoolean("only_user"));
            object.put("login", getRequest().getString("login"));
            return object;
        } catch (JSONException ignored){
        }
        return null;
    }


}
