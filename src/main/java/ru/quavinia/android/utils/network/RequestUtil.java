package ru.quavinia.android.utils.network;

import java.util.List;
import java.util.Map;

import ru.quavinia.android.api.rest.RequestObject;

public class RequestUtil {
    /**
     * Always sends module "1" and no options; the body encoding is done by RequestObject.
     */
    public static String buildRequest(String method, String action, Map<String, Object> params)
    {
        RequestObject requestObject = new RequestObject();
        requestObject.setAction((Object) action);
        requestObject.setOptions((List) null);
        requestObject.setParams(params);
        requestObject.setModule("1");
        requestObject.setMethod(method);

        return requestObject.buildEncodedBody();
    }

    /**
     * Same encoded query as buildRequest, for the legacy calls that pass it as the url query.
     */
    public static String buildUrl(String method, String action, Map<String, Object> params)
    {
        return buildRequest(method, action, params);
    }
}
