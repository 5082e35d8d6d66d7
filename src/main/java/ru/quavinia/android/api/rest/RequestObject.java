/*
 * Builds the request envelope sent to the server. buildEncodedBody assembles a JSON payload of
 * method, action, app_id, params and options, and signs it with an MD5 of the method plus a sorted
 * query string of the signed fields. It wraps the payload under "_" and URL-encodes the result.
 * The setters must be called before buildEncodedBody, which also stores the computed signature
 * back on the object.
 */
package ru.quavinia.android.api.rest;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.cache.cman.CManUtils;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.network.URLBuilder;

public class RequestObject {
	private String module;
	private String method;
	private Object action;
	private List<Object> options = null;
	private Map<String, Object> params = null;
	private String signature;


    public String buildEncodedBody() {
        // Sorted with String.compareTo, which is case-sensitive. For method "m", action null and
        // params {b:2, a:1}, the order is a, action, app_id, b.
        Map<String, Object> sign_params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return first.compareTo(second);
            }
        });

        String result = null;

        try {
            JSONObject payload = new JSONObject();
            payload.put("method", method);

            // A null action is signed as an empty string but sent as JSON null, so the signature
            // and the payload differ for that key.
            sign_params.put("action", "");
            if (action != null) {
                payload.put("action", action);
                sign_params.put("action", action);
            } else {
                payload.put("action", JSONObject.NULL);
            }

            payload.put("app_id", "1");
            sign_params.put("app_id", "1");

            if (params != null) {
                JSONObject paramsObject = new JSONObject(params);
                payload.put("params", paramsObject);

                // Params are flattened and merged after action and app_id. A param named "action"
                // or "app_id" therefore overwrites those entries in the signature only.
                sign_params.putAll(JsonHelper.toMap(paramsObject));
            } else {
                payload.put("params", JSONObject.NULL);
            }

            // Options are sent but left out of the signature.
            if (options != null) {
                payload.put("options", options);
            }

            String urlEncodedParams = URLBuilder.buildQueryString(sign_params);
            // The digest covers the method name, a slash and the encoded sorted fields. For the
            // example above, that is "m/" followed by the query string URLBuilder makes from a,
            // action, app_id and b.
            this.setSignature(CManUtils.md5(method + "/" + urlEncodedParams));

            payload.put("sig", CManUtils.md5(method + "/" + urlEncodedParams));


			JSONObject json = new JSONObject();
			json.put("_", payload);
			// The single-argument URLEncoder.encode uses the platform default charset.
			result = URLEncoder.encode(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns null if any JSON step throws. The signature may already have been set by then.
        return result;
    }

    public void setAction(Object action) {
        this.action = action;

    }

	public void setModule(String module) {
		this.module = module;
	}

	public void setOptions(List<Object> options) {
		this.options = options;
	}

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
