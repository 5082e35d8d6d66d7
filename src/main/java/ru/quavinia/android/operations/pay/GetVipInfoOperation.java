/*
 * Reads the "pay/super" response and copies an optional integer "interval" into the Bundle. No
 * body or API method is overridden here.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetVipInfoOperation extends SingleOperation {

    public GetVipInfoOperation() {
        super("pay/super");
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);

        try {
            JSONObject jsonObject = (JSONObject) object;
            // has is also true for a JSON null value, so a null "interval" makes getInt throw, and
            // the swallowed exception simply leaves the key out.
            if(jsonObject.has("interval")) {
                bundle.putInt("interval", jsonObject.getInt("interval"));
            }
        }catch (JSONException ignore){}

        return bundle;
    }
}
