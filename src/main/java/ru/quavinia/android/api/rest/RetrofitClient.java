/*
 * Builds Retrofit instances over OkHttp for the server API. create wires an interceptor chain with
 * Gson adapters for Uri, Date and CalendarDate, plus LiveData and RxJava2 call adapters. The
 * deprecated createLegacy uses two inline interceptors and caches one Retrofit. Both store context
 * and baseUrl in static fields that getBaseUrl and the legacy header interceptor read at call
 * time, so the most recent call to either method wins.
 */
package ru.quavinia.android.api.rest;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.quavinia.android.api.AppDns;
import ru.quavinia.android.api.CalendarDateDeserializer;
import ru.quavinia.android.api.DateDeserializer;
import ru.quavinia.android.api.UriDeserializer;
import ru.quavinia.android.api.interactor.EndpointInterceptor;
import ru.quavinia.android.api.interactor.HeadersInterceptor;
import ru.quavinia.android.api.interactor.RequestInterceptor;
import ru.quavinia.android.api.interactor.SingleResponseInterceptor;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.HttpsTrustManager;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.LiveDataCallAdapterFactory;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.quavinia.android.vo.CalendarDate;

public class RetrofitClient {

    private static Context context;
    private static Retrofit retrofit;
    private static String baseUrl;
    /**
     * Top-level keys for which unwrapResult keeps the whole result object instead of extracting
     * the array under the key.
     */
    private static final ArrayList<String> resultKeys = new ArrayList<String>() {{
        add("country");
        add("country_top");
        add("region_top");
        add("region");
        add("city_top");
        add("city");
    }};

    /**
     * Returns the "_" object for errors. Otherwise it returns a JSONArray or JSONObject taken from
     * "_".result, and null when the JSON is malformed, when "_" or "result" is missing, or when
     * result is a scalar or an empty object.
     */
    public static Object unwrapResult(String body, boolean error) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(body).getJSONObject("_");
            if (error) return jsonObject;

            Object value = jsonObject.get("result");
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) jsonObject.get("result");
                // An empty result array yields the whole "_" object, not the empty array.
                if (array.length() == 0)
                    return jsonObject;
                return array;
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Iterator<String> it = object.keys();
                // Only the first key the iterator yields is examined. {"result":{"items":[1,2]}}
                // returns [1,2], while {"result":{"city":[...]}} returns the object itself.
                if (it.hasNext()) {
                    String key = it.next();
                    if (resultKeys.contains(key)) return value;
                    else {
                        Object listToResult = object.get(key);
                        if (listToResult != null && listToResult instanceof JSONArray)
                            return object.get(key);
                    }

                    // A first value that is not an array also returns the result object unchanged.
                    return value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Retrofit create(Context context, String baseUrl) {
        RetrofitClient.context = context;
        RetrofitClient.baseUrl = baseUrl;

        OkHttpClient.Builder okhttp = new OkHttpClient.Builder();
        okhttp.retryOnConnectionFailure(true);

        // Application interceptors run in the order added. The host is swapped first, so
        // HeadersInterceptor builds Referer from the active host. SingleResponseInterceptor is
        // added last, so it is the first to see the response and unwraps it before the others. In
        // admin API mode no host rewrite is installed.
        if (!AppPreferences.getInstance().hasAdminApi())
            okhttp.addInterceptor(new EndpointInterceptor());
        okhttp.addInterceptor(new HeadersInterceptor(UserAgentUtils.getUserAgent(context)));
        okhttp.addInterceptor(new RequestInterceptor());
        okhttp.addInterceptor(new SingleResponseInterceptor());

        okhttp.dns(new AppDns());
        okhttp.connectTimeout(30, TimeUnit.SECONDS);
        okhttp.readTimeout(30, TimeUnit.SECONDS);
        okhttp.writeTimeout(30, TimeUnit.SECONDS);

        // In admin API mode the builder is passed to HttpsTrustManager.disableSslChecksForClient
        // before the client is built.
        if (AppPreferences.getInstance().hasAdminApi())
            HttpsTrustManager.disableSslChecksForClient(okhttp);

        OkHttpClient client = okhttp.build();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        gsonBuilder.registerTypeAdapter(CalendarDate.class, new CalendarDateDeserializer());
        // Lenient parsing lets Gson accept JSON that strict mode rejects, including the empty body
        // SingleResponseInterceptor produces on failure.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        // Retrofit tries call adapter factories in the order added. LiveData return types are
        // handled first, then RxJava2 types, and anything else falls to the default Call adapter.
        retrofitBuilder.addCallAdapterFactory(LiveDataCallAdapterFactory.create());
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.client(client);

        return retrofitBuilder.build();
    }

    /**
     * Returns the base URL from the most recent create or createLegacy call, or null before
     * either.
     */
    static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Reads the static context and baseUrl on each request, so a later create call changes the
     * headers the legacy client sends. Referer is the full base URL, not derived from the request.
     */
    private static Interceptor headersInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            Request.Builder builder = original.newBuilder();
            builder.header("Referer", baseUrl);
            builder.header("User-Agent", UserAgentUtils.getUserAgent(context));
            builder.header("Accept-Language", LangHelper.getCurrentLanguage());
            builder.header("X-Client-Device-Language", LangHelper.getCurrentLanguage());
            builder.header("LimitRequestLine", "5000");
            builder.header("Cookie", CookieUtil.buildCookieHeader());

            Request request = builder.build();
            Crashlytics.setString("last_url", original.url().toString());
            return chain.proceed(request);
        }

    };

    /**
     * For bodies containing "error": anywhere, it keeps the "_" object. For other bodies, it keeps
     * the array or object chosen by unwrapResult, and anything else becomes an empty body.
     */
    @Deprecated
    private static Interceptor jsonInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Response response = chain.proceed(original);
            ResponseBody originalBody = response.body();

            String body = originalBody.string();

            String result = "";
            if (!TextUtils.isEmpty(body)) {
                if (body.contains("\"error\":"))
                    result = ((JSONObject)RetrofitClient.unwrapResult(body, true)).toString();
                else {
                    Object res = RetrofitClient.unwrapResult(body, false);
                    if (res instanceof JSONArray) result = res.toString();
                    else if (res instanceof JSONObject) result = res.toString();
                }
            }

            ResponseBody newBody = ResponseBody.create(originalBody.contentType(), result);
            Response.Builder builder = response.newBuilder();
            builder.body(newBody);
            return builder.build();
        }

    };

    /**
     * Every call overwrites context and baseUrl, but only the first call builds a Retrofit. Later
     * calls return the cached instance with its original base URL and client. The interceptors and
     * timeouts configured on later calls are never used, while the shared headersInterceptor still
     * picks up the new baseUrl.
     */
    @Deprecated
    public static Retrofit createLegacy(Context context, String baseUrl) {
        RetrofitClient.context = context;
        RetrofitClient.baseUrl = baseUrl;

        OkHttpClient.Builder okhttp = new OkHttpClient.Builder();
        okhttp.retryOnConnectionFailure(true);
        okhttp.addInterceptor(headersInterceptor);
        okhttp.addInterceptor(jsonInterceptor);
        okhttp.connectTimeout(30, TimeUnit.SECONDS);
        okhttp.readTimeout(30, TimeUnit.SECONDS);
        okhttp.writeTimeout(30, TimeUnit.SECONDS);

        if (AppPreferences.getInstance().hasAdminApi())
            HttpsTrustManager.disableSslChecksForClient(okhttp);

        if (retrofit == null) {
            OkHttpClient client = okhttp.build();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setLenient();
            Gson gson = gsonBuilder.create();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(baseUrl);
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            retrofitBuilder.client(client);
            retrofit = retrofitBuilder.build();
        }

        return retrofit;
    }

}
