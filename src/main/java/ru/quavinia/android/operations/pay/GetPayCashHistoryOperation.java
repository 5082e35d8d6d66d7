/*
 * Requests a page of cash payment history under "pay/cash" with method "history". It turns the
 * response's "history" array into a list of PaymentHistory objects stored in the result Bundle.
 * getJsonBody sends only an optional page number. buildBundle runs on the response object and
 * starts from whatever the SingleOperation base class has already put in the Bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.PaymentHistory;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class GetPayCashHistoryOperation extends SingleOperation {

    public GetPayCashHistoryOperation() {
        super("pay/cash");
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {
            // Any JSONException below is swallowed, for example a missing "history" array, or an
            // entry without "description" or an integer "money". The list is stored only after the
            // loop, so one bad entry leaves "history" out of the Bundle entirely instead of
            // storing part of the list.
            JSONObject body = (JSONObject) object;
            JSONArray jsonArray = body.getJSONArray("history");
            ArrayList<PaymentHistory> histories = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                PaymentHistory paymentHistory = new PaymentHistory();
                JSONObject obj = jsonArray.getJSONObject(i);
                paymentHistory.setTitle(obj.getString("description"));
                paymentHistory.setAmount(obj.getInt("money"));
                // isNull is true both for an absent key and for JSON null, so either case yields
                // false instead of an exception.
                if(obj.isNull("is_income")){
                    paymentHistory.setRefunded(false);
                } else {
                    paymentHistory.setRefunded(obj.getBoolean("is_income"));
                }
                if( obj.isNull("is_income")) {
                    paymentHistory.setPaid(false);
                } else {
                    paymentHistory.setPaid(obj.getBoolean("is_income"));
                }
                // "tms" is optional; when it is absent or null the date setter is not called, and
                // the object keeps whatever default PaymentHistory gives it.
                if(!obj.isNull("tms")) {
                    paymentHistory.setDate(obj.getString("tms"));
                }

                histories.add(paymentHistory);
            }

            bundle.putParcelableArrayList("history", histories);
        }catch (JSONException ignore){}
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "history";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            // Without a "page" entry in the request the body stays empty, and the check below then
            // returns null. For example, page 2 gives {"page":2}.
            if (getRequest().contains("page")) {
                jsonBody.put("page", getRequest().getInt("page"));
            }
            // an empty body is sent as no body at all
            if(JsonHelper.isEmpty(jsonBody)){
                return null;
            }
        } catch (JSONException e) {
            jsonBody = null;
        }
        return jsonBody;
    }
}
