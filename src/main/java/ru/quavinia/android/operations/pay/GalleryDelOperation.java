/*
 * Passes "pay/gallery" to SingleOperation and calls API method "drop-me", sending only the
 * request's gallery_id. The response is handled by the inherited buildBundle.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GalleryDelOperation extends SingleOperation {

    public GalleryDelOperation() {
        super("pay/gallery");
    }

    @Override
    public String getApiMethod() {
        return "drop-me";
    }

    /**
     * Returns null only if building the body throws JSONException.
     */
    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("gallery_id", getRequest().getString("gallery_id"));
            return object;
        } catch (JSONException ignored){
        }
        return null;
    }
}
