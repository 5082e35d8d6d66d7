/*
 * Reports a client error, by default a purchase listener failure, to the log-error method under
 * the util operation. getJsonBody builds a message and a context object holding whichever
 * purchase_* values the request contains. It also adds empty backtrace and params entries. The
 * response bundle stays empty.
 */
package ru.quavinia.android.operations;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLogOperation extends SingleOperation {


    public ServerLogOperation() {
        super("util");
    }

    @Override
    public String getApiMethod() {
        return "log-error";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            JSONObject json = new JSONObject();

            // Without a message in the request, the fixed label android_purchase_listener_error is
            // sent.
            json.put("message", request.contains("message") ? request.getString("message") : "android_purchase_listener_error");

            JSONObject context = new JSONObject();

            // Each purchase field is copied only when present; purchase_response and
            // purchase_state are read as ints, the others as strings.
            if(request.contains("purchase_message"))
                context.put("purchase_message", request.getString("purchase_message"));
            if(request.contains("purchase_response"))
                context.put("purchase_response", request.getInt("purchase_response"));
            if(request.contains("purchase_app_store"))
                context.put("purchase_app_store", request.getString("purchase_app_store"));
            if(request.contains("purchase_invoice"))
                context.put("purchase_invoice", request.getString("purchase_invoice"));
            if(request.contains("purchase_state"))
                context.put("purchase_state", request.getInt("purchase_state"));
            if(request.contains("purchase_sku"))
                context.put("purchase_sku", request.getString("purchase_sku"));
            if(request.contains("purchase_sku"))
                context.put("purchase_sku", request.getString("purchase_sku"));
            if(request.contains("purchase_order_id"))
                context.put("purchase_order_id", request.getString("purchase_order_id"));
            if(request.contains("purchase_data"))
                context.put("purchase_data", request.getString("purchase_data"));
            if(request.contains("purchase_sign"))
                context.put("purchase_sign", request.getString("purchase_sign"));
            if(request.contains("purchase_error_string"))
                context.put("purchase_error_string", request.getString("purchase_error_string"));

            // context is sent as serialized text, not a nested object, so a request with
            // purchase_state 1 sends context as the string {"purchase_state":1}.
            json.put("context", context.toString());
            // backtrace and params are sent on every call, as an empty array and an empty object.
            json.put("backtrace", new JSONArray());
            json.put("params", new JSONObject());

            return json;
        } catch (JSONException e) {
        }
        return null;
    }


}
