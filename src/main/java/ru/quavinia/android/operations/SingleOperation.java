package ru.quavinia.android.operations;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.OkHttpNetworkConnection;
import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

/**
 * The base for all single API calls. A subclass gives its group name in the constructor and its
 * method in getApiMethod, and may add a body and a bundle builder.
 */
public class SingleOperation implements RequestService.Operation {

    /**
     * The pattern has three s's, so seconds print with at least three digits, for example 07
     * becomes "007". The format is fixed to Moscow time. SimpleDateFormat is not thread-safe, and
     * this one instance is shared.
     */
    protected static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
    }
    protected Request request;

    private String operationName = null;

    public SingleOperation() {

    }

    public SingleOperation(String operationName) {
        this.operationName = operationName;
    }

    private String getBaseUrl() {
        final String adminUrl;
        // The stored admin API address is used when one is set. Otherwise the built-in address is
        // used.
        if(AppPreferences.getInstance().getAdminApiString() == null){
            adminUrl = "https://api.service.example";
        }else{
            adminUrl = AppPreferences.getInstance().getAdminApiString();
        }


        return adminUrl;
    }

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException,CustomRequestException {

        // The request must be set first, because getJsonBody and getRequest read it.
        setRequest(request);


        final String baseUrl = getBaseUrl();
        String url = baseUrl + "/1/";

        OkHttpNetworkConnection connection = new OkHttpNetworkConnection(context, url);

        AppPreferences preferences = AppPreferences.getInstance();
        String cookie = preferences.getCookie();
        String muid = preferences.getMuid();

        // The cookie and muid saved by login go on every call.
        connection.setCookie(CookieUtil.buildCookieHeaderForIds(cookie, muid));

        connection.setHeaderList(new HashMap<String, String>() {
            {
                put("Referer", baseUrl);
                put("Accept-Language", LangHelper.getCurrentLanguage());
                put("X-Client-Device-Language", LangHelper.getCurrentLanguage());
                put("LimitRequestLine", "5000");
            }
        });

        connection.setUserAgent(UserAgentUtils.getUserAgent(context));

        // When the request has "debug_sleep", it is added to the body, and a body is created if
        // the subclass gave none. Any failure here is ignored, so the call still goes out.
        JSONObject body = getJsonBody();
        try {
            if(getRequest().contains("debug_sleep")) {
                int debug_sleep = getRequest().getInt("debug_sleep");
                if(body == null) {
                    body = new JSONObject();
                }
                body.put("debug_sleep", debug_sleep);
            }
        } catch (Exception ignore) {}

        // The last argument is a fixed false flag. It is passed straight to buildSingleQuery,
        // which is not shown.
        HashMap<String, String> map = API.buildSingleQuery(operationName, body, getArrayBody(), getApiMethod(),false);
        connection.setParameters(map);

        NetworkConnection.ConnectionResult result = connection.execute();
        Map<String, List<String>> headersMap = result.headerMap;

        // Builds a debug string for Crashlytics with the URL and the encoded parameters. It
        // records only whether the cookie and muid are present, never their values. A failure here
        // must not stop the request.
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("url = ");
            stringBuilder.append(url);
            for(String key: map.keySet()){
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(map.get(key)));
                stringBuilder.append("&");
            }
            stringBuilder.append("\ncoockie = ");        stringBuilder.append(!TextUtils.isEmpty(cookie));
            stringBuilder.append("\nmuid = ");        stringBuilder.append(!TextUtils.isEmpty(muid));

            Crashlytics.setString("last_url", stringBuilder.toString());
        }catch (Exception e) {

        }




        // An unparsable body is treated as a connection failure. The body is parsed twice, so
        // API.checkError also runs twice.
        if (parseResult(result.body) == null)
            throw new ConnectionException();



        Bundle response = buildBundle(parseResult(result.body));

        return response;
    }

    /**
     * This method builds a {@link Bundle} from the parsed object (JSONObject by default).
     * <p>
     * It is intended to be overriden to fill the {@link Bundle} in the correct way. By default it just returns a
     * empty Bundle.
     *
     * @param obj The object parsed in {@link #parseResult(String)}
     * @return A {@link Bundle} containing the result.
     * @throws CustomRequestException
     */
    protected Bundle buildBundle(Object obj) throws CustomRequestException {
        return new Bundle();
    }

    /**
     * This method parses the result of the HTTP request into a business object like a {@link JSONObject}
     * <p>
     * It is intended to be overriden to parse the result in the correct way. By default it checks the "single"
     * object of the response for API errors and returns its "result" value.
     *
     * @param body The body response of the HTTP request
     * @return The "result" value, or null if the body could not be parsed.
     * @throws CustomRequestException
     */
    protected Object parseResult(String body) throws CustomRequestException {
        try {

            JSONObject objRoot = new JSONObject(body);
            JSONObject objSingle = objRoot.getJSONObject("single");

            API.checkError(objSingle);

            return objSingle.get("result");



        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getApiMethod() {
        return null;
    }

    /**
     * A JSON null gives a single space, and a missing key gives null.
     */
    protected String getStringOrBlank(JSONObject obj, String key){
        try {
            if (obj.isNull(key))
                return " ";

            return obj.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public String getOperationName() {
        return operationName;
    }

    public JSONArray getArrayBody() {
        return null;
    }

    public JSONObject getJsonBody() {
        return null;
    }

    protected Request getRequest() {
        return request;
    }
}
