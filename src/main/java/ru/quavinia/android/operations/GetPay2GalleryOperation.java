/*
 * Sends the pay-info request under pay/gallery and returns the invoice id from the reply. The body
 * copies five values from the request. The reply must hold stat.result.invoice_id, which is stored
 * as a long under "invoice_id".
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public final class GetPay2GalleryOperation extends SingleOperation {

    public GetPay2GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }

    @Override
    public String getApiMethod() {
        return "pay-info";
    }

    @Override
    public JSONObject getJsonBody() {
        // The five values form one body. If building it throws JSONException, null is returned and
        // no partial body is sent.
        try {
            JSONObject obj = new JSONObject();
            obj.put("photo_id", getRequest().getLong("photo_id"));
            obj.put("text", getRequest().getString("text"));
            obj.put("photos", getRequest().getInt("photos"));
            obj.put("phone", getRequest().getLong("phone"));
            obj.put("link", getRequest().getInt("link"));
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject json = (JSONObject) data;
            // A missing level anywhere along stat, result and invoice_id becomes an APIException
            // with code 0.
            long invoice_id = json.getJSONObject("stat").getJSONObject("result").getLong("invoice_id");
            bundle.putLong("invoice_id", invoice_id);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

}
