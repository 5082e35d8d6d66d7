package ru.quavinia.android.operations;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a purchase-flow error to the "util/log-error" method.
 */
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

            // When no message is given, the default "android_purchase_listener_error" is sent.
            json.put("message", request.a("message") ? request.g("message") : "android_purchase_listener_error");

            // The context keys are collected into their own object and sent as a JSON string, not
            // as a nested object. "purchase_response" and "purchase_state" are ints, and all the
            // others are strings.
            JSONObject context = new JSONObject();

            if(request.a("purchase_message"))
                context.put("purchase_message", request.g("purchase_message"));
            if(request.a("purchase_response"))
                context.put("purchase_response", request.d("purchase_response"));
            if(request.a("purchase_app_store"))
                context.put("purchase_app_store", request.g("purchase_app_store"));
            if(request.a("purchase_invoice"))
                context.put("purchase_invoice", request.g("purchase_invoice"));
            if(request.a("purchase_state"))
                context.put("purchase_state", request.d("purchase_state"));
            if(request.a("purchase_sku"))
                context.put("purchase_sku", request.g("purchase_sku"));
            // Doing this put a second time only writes the same value over the first, so it
            // changes nothing.
            if(request.a("purchase_sku"))
                context.put("purchase_sku", request.g("purchase_sku"));
            if(request.a("purchase_order_id"))
                context.put("purchase_order_id", request.g("purchase_order_id"));
            if(request.a("purchase_data"))
                context.put("purchase_data", request.g("purchase_data"));
            if(request.a("purchase_sign"))
                context.put("purchase_sign", request.g("purchase_sign"));
            if(request.a("purchase_error_string"))
                context.put("purchase_error_string", request.g("purchase_error_string"));

            json.put("context", context.toString());
            // An empty backtrace and empty params are sent on every call.
            json.put("backtrace", new JSONArray());
            json.put("params", new JSONObject());

            return json;
        } catch (JSONException e) {
        }
        return null;
    }


}
