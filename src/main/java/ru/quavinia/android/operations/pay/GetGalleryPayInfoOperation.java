/*
 * Passes "pay/gallery" to SingleOperation and calls API method "pay-info" with photo details from
 * the request. It copies invoice_id, price and money from the response into the bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetGalleryPayInfoOperation extends SingleOperation {

    public GetGalleryPayInfoOperation() {
        super("pay/gallery");
    }


    /**
     * Keys are copied in order, and the first JSONException ends copying silently. For example, a
     * missing "price" leaves only invoice_id in the bundle.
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
     * Reads photo_id as a long and photos as an int from the request. text is always sent as an
     * empty string and link as 1.
     */
    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("photo_id", getRequest().getLong("photo_id"));
            object.put("photos", getRequest().getInt("photos"));
            object.put("text", "");
            object.put("link", 1);
            return object;
        } catch (JSONException ignored){
        }
        return null;
    }


}
