/*
 * Batches several DataDroid requests into one HTTP call and splits the reply back per request.
 * execute first turns each wrapped Request into its own SingleOperation to collect operation
 * names, bodies and API methods. It then sends them as one multi-query with the session cookie,
 * language headers and user agent. After sending, it records the URL and query string in
 * Crashlytics. Each sub-result is found by a key built from operation, API method and index, and
 * passed to that operation's buildBundle. The nested bundles are keyed by request type and index.
 */
package ru.quavinia.android.operations;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.OkHttpNetworkConnection;
import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.service.RestService;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

public class MultiOperation extends SingleOperation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
        // The batch arrives as a RequestsParcelable under "requests". All the arrays below are
        // indexed by position in it, and that index also appears in the response keys.
        final RequestsParcelable requestsParcelable = (RequestsParcelable) request.getParcelable("requests");
        Request[] requests = requestsParcelable.getRequests();
        SingleOperation[] ops = new SingleOperation[requests.length];

        /*
          Rest parameters
         */

        String[] operations = new String[requests.length];
        JSONObject[] bodies = new JSONObject[requests.length];
        JSONArray[] bodyArrays = new JSONArray[requests.length];
        String[] apiMethods = new String[requests.length];

        for (int i = 0; i < requests.length; i++) {
            Request request1 = requests[i];
            // Each operation must receive its Request before the body getters run, because they
            // read from getRequest().
            ops[i] = RestService.createOperation(request1.getRequestType());
            ops[i].setRequest(request1);
            operations[i] = ops[i].getOperationName();
            bodies[i] = ops[i].getJsonBody();
            bodyArrays[i] = ops[i].getArrayBody();
            apiMethods[i] = ops[i].getApiMethod();
        }

        // Uses the admin API string from preferences when it is set, otherwise a fixed default
        // host. The batch endpoint is that base plus "/1/".
        String baseUrl = getBaseUrl2();
        final OkHttpNetworkConnection networkConnection = new OkHttpNetworkConnection(context, baseUrl + "/1/");

        AppPreferences preferences = AppPreferences.getInstance();
        final String token = preferences.getCookie();
        final String muid = preferences.getMuid();
        // The cookie header is built from both the stored session token and the muid.
        networkConnection.setCookie(CookieUtil.buildCookieHeaderForIds(token, muid));

        networkConnection.setHeaderList(new HashMap<String, String>() {{
            put("Referer", baseUrl);
            put("Accept-Language", LangHelper.getCurrentLanguage());
            put("X-Client-Device-Language", LangHelper.getCurrentLanguage());
            put("LimitRequestLine", "5000");
        }});

        networkConnection.setUserAgent(UserAgentUtils.getUserAgent(context));

        HashMap<String, String> params = API.buildMultiQuery(operations, bodies, bodyArrays, apiMethods, false);
        networkConnection.setParameters(params);
        // The call runs before the diagnostics below, so a connection failure that throws here
        // leaves no Crashlytics record.
        NetworkConnection.ConnectionResult connectionResult = networkConnection.execute();

        try {
            // Any failure while building the diagnostic string is ignored, so this logging cannot
            // change the result.
            StringBuilder url = new StringBuilder();
            url.append(baseUrl);
            url.append("/1/");
            StringBuilder err = new StringBuilder();
            err.append("url = " + url);
            err.append("\nquery string = ");
            Set set = params.entrySet();
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();

                String key = (String) me.getKey();
                String value = (String) me.getValue();
                err.append(key);
                err.append("=");
                // URLEncoder.encode without a charset uses the platform default encoding.
                err.append(URLEncoder.encode(value));
                err.append("&");
            }
            // the session cookie is not written to the crash report
            err.append("\ncoockie = " + (token == null ? null : "<hidden>") + "\nmuid = " + muid);
            Crashlytics.setString("last_url", err.toString());
        } catch (Exception ignored) {

        }

        Bundle bundle = new Bundle();
        try {
            // A body that is not a JSON object fails the whole batch with ConnectionException.
            // Failures of single entries are handled inside the loop.
            JSONObject jsonObject = new JSONObject(connectionResult.body);
            for (int i = 0; i < ops.length; i++) {
                try {
                    // Response keys have the form operation, then ":" and the API method if there
                    // is one, then "_" and the index. Example: operation "x" with method "y" at
                    // index 2 gives "x:y_2", and with a null method gives "x_2".
                    JSONObject json = jsonObject.getJSONObject(operations[i] + (apiMethods[i] == null ? "" : ":" + apiMethods[i]) + "_" + Integer.toString(i));
                    API.checkError(json);
                    Object jsonResult = json.get("result");
                    // Only object results are parsed. An array or scalar result leaves no entry
                    // for this index.
                    if (jsonResult instanceof JSONObject) {
                        JSONObject jsonObject1 = json.getJSONObject("result");
                        Bundle b = ops[i].buildBundle(jsonObject1);
                        bundle.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i), b);
                    }
                } catch (JSONException e) {
                    // A missing or malformed entry is stored as null under its key, and the loop
                    // moves on to the next request.
                    bundle.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i), null);
                    e.printStackTrace();
                } catch (APIException e) { // Error occurred
                    // An API error becomes a bundle with the DataDroid error extra set to 3, plus
                    // code, message and an optional error list. The other requests in the batch
                    // are still processed.
                    Bundle err = new Bundle();
                    err.putInt("com.foxykeep.datadroid.extra.error", 3);
                    err.putInt("error_code", e.getErrorCode());
                    err.putString("error_message", e.getErrorMessage());
                    if (e.getErrors() != null)
                        err.putString("errors", JsonHelper.toList(e.getErrors()).toString());
                    bundle.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i), err);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ConnectionException();
        }

        return bundle;
    }

    private String getBaseUrl2() {
        AppPreferences preferences = AppPreferences.getInstance();
        return preferences.getAdminApiString() == null ? "https://api.service.example" : preferences.getAdminApiString();
    }

    @Override
    public JSONObject getJsonBody() {
        return null;
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }

    /**
     * Parcelable wrapper that carries an array of Requests inside a single Request. The Parcel
     * constructor rebuilds the array element by element because readArray returns Object[].
     */
    public static class RequestsParcelable implements Parcelable {
        public static final Creator<RequestsParcelable> CREATOR = new Creator<RequestsParcelable>() {
            @Override
            public RequestsParcelable createFromParcel(Parcel in) {
                return new RequestsParcelable(in);
            }

            @Override
            public RequestsParcelable[] newArray(int size) {
                return new RequestsParcelable[size];
            }
        };
        private Request[] requests;

        public RequestsParcelable(Request[] requests) {
            this.requests = requests;
        }

        public RequestsParcelable(Parcel parcel) {
            // Request's class loader is passed so that unparcelled elements can be recreated as
            // Request objects.
            Object[] objects = parcel.readArray(Request.class.getClassLoader());
            requests = new Request[objects.length];
            for (int i = 0; i < objects.length; i++) {
                requests[i] = (Request) objects[i];
            }
        }

        public Request[] getRequests() {
            return requests;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // writeArray pairs with readArray in the Parcel constructor, and the two must stay
            // matched.
            parcel.writeArray(requests);
        }
    }
}
