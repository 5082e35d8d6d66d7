/*
 * Reads coin purchase data from "pay/cash": a balance, a bonus coefficient, optional bonus details
 * and an optional list of coin packages. It sends no body of its own and keeps the base class's
 * API method, so only response parsing lives here. parseCoinModel turns each "variants" entry into
 * a CoinModel, and buildBundle gathers everything into the Bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.model.cash.CoinModel;
import ru.quavinia.android.operations.SingleOperation;

@Deprecated
public class GetPayCashOperation extends SingleOperation {

    public GetPayCashOperation() {
        super("pay/cash");
    }

    /**
     * All six fields are required, and a missing or mistyped one throws a JSONException that
     * buildBundle catches for the whole response. Arguments reach CoinModel in this order:
     * "thing_name", "price", "thing_description", the "price_rub" string, "price_bonus" and
     * "bonus".
     */
    private CoinModel parseCoinModel(JSONObject object) throws JSONException {
        return new CoinModel(object.getString("thing_name"), object.getInt("price"),
                object.getString("thing_description"), object.getString("price_rub"), object.getInt("price_bonus"),
                object.getInt("bonus"));
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {
            JSONObject jsonObject = (JSONObject) object;
            // "money" and "bonus_coef" are required and read first. If either is missing, the
            // catch below skips everything after it, so no optional bonus field or variants reach
            // the Bundle.
            bundle.putInt("money", jsonObject.getInt("money"));
            bundle.putDouble("bonus_coef", jsonObject.getDouble("bonus_coef"));
            // Each optional field is stored only when it is present and non-null, so callers must
            // check for the key instead of relying on a default.
            if(jsonObject.has("bonus_left") && !jsonObject.isNull("bonus_left")) {bundle.putInt("bonus_left", jsonObject.getInt("bonus_left"));}
            if(jsonObject.has("bonus_title") && !jsonObject.isNull("bonus_title")) {bundle.putString("bonus_title", jsonObject.getString("bonus_title"));}
            if(jsonObject.has("bonus_personal") && !jsonObject.isNull("bonus_personal")){bundle.putBoolean("bonus_personal", jsonObject.getBoolean("bonus_personal"));}
            // "variants" must be an actual JSON array; any other type, such as an object or a
            // string, is skipped silently. One malformed element aborts the loop before the list
            // is stored.
            if(jsonObject.has("variants") && !jsonObject.isNull("variants") && jsonObject.get("variants") instanceof JSONArray) {
                JSONArray jsonArray = jsonObject.getJSONArray("variants");
                ArrayList<CoinModel> coins = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); ++i){
                    coins.add(parseCoinModel(jsonArray.getJSONObject(i)));
                }
                bundle.putParcelableArrayList("variants", coins);
            }

        } catch (JSONException ignore) {

        }

        return bundle;
    }
}
