/*
 * Calls "get-auth-link" under "login", sending the request's url_path and domain, and adds the url
 * from the response to the result bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthLinkOperation extends SingleOperation {
    public GetAuthLinkOperation() {
        super("login");
    }

    @Override
    protected Bundle buildBundle(Object responseData) throws CustomRequestException {
        // The response must be a JSONObject for the cast. An absent url is ignored, and callers
        // then get the base bundle with no "url" key.
        Bundle b = super.buildBundle(responseData);
        try {
            b.putString("url", ((JSONObject) responseData).getString("url"));
        } catch (JSONException ignore) {
        }
        return b;
    }

    @Override
    public String getApiMethod() {
        return "get-auth-link";
    }

    @Override
    public JSONObject getJsonBody() {
        // Both values must be present in the request; if either is missing, null is returned and
        // neither is sent.
        try {
            JSONObject body = new JSONObject();
            String urlPath = getRequest().getString("url_path");
            String domain = getRequest().getString("domain");

            body.put("url_path", urlPath);
            body.put("domain", domain);

            return body;
        } catch (JSONException e) {
            return null;
        }
    }
}
