/*
 * Passes "pay/up" to SingleOperation and keeps the inherited API method and request body. It
 * copies money, place and in_search from the response into the bundle and also saves place as the
 * page position in AppPreferences.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.AppPreferences;

public class GetForUpInformationOperation extends SingleOperation {

    public GetForUpInformationOperation() {
        super("pay/up");
    }

    /**
     * Values are copied one at a time, so the first missing or mistyped key stops the rest. For
     * example, if "in_search" is absent, money and place are in the bundle but the page position
     * is not saved.
     */
    @Override
    protected Bundle buildBundle(Object o) throws CustomRequestException {

        Bundle bundle = super.buildBundle(o);

        try {
            JSONObject jsonObject = (JSONObject)o;
            bundle.putInt("money", jsonObject.getInt("money"));
            bundle.putInt("place", jsonObject.getInt("place"));
            bundle.putBoolean("in_search", jsonObject.getBoolean("in_search"));
            AppPreferences.getInstance().setPagePosition(jsonObject.getInt("place"));

        } catch (JSONException ignored) {
        }
        return bundle;

    }
}
