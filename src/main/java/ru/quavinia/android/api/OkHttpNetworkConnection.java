package ru.quavinia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.network.NetworkConnection;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.message.BasicNameValuePair;

import ru.quavinia.android.api.interactor.EndpointInterceptor;
import ru.quavinia.android.api.interactor.HeadersInterceptor;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.UserAgentUtils;

@Deprecated
public class OkHttpNetworkConnection extends NetworkConnection {

    private OkHttpClient client;

    public OkHttpNetworkConnection(Context context, String url) {
        super(context, url);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        if (!AppPreferences.getInstance().hasAdminApi()) {
            builder.addInterceptor(new EndpointInterceptor());
        }
        builder.addInterceptor(new HeadersInterceptor(UserAgentUtils.getUserAgent(context)));
        builder.dns(new AppDns());
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        client = builder.build();
    }

    @Override
    public ConnectionResult execute() throws ConnectionException {

        return OkHttpRequest.execute(client, url, method, postParameters,
                headers, isRawPostData, rawPostData, rawPostDataContentType, usernamePasswordCredentials, isForceCloseConnection, cookieValue);
    }

    private static class OkHttpRequest {

        public static ConnectionResult execute(
                OkHttpClient client, String url, Method method,
                ArrayList<BasicNameValuePair> postParameters, HashMap<String, String> headers,
                boolean isRawPostData, String rawPostData, String rawPostDataContentType,
                UsernamePasswordCredentials usernamePasswordCredentials,
                boolean isForceCloseConnection, String cookieValue)
                throws ConnectionException {

            try {
                final StringBuilder paramsBuilder = new StringBuilder();
                if (postParameters != null && !postParameters.isEmpty()) {
                    int size = postParameters.size();
                    for (int i = 0; i < size; i++) {
                        BasicNameValuePair nameValuePair = postParameters.get(i);
                        String key = nameValuePair.getName();
                        String val = nameValuePair.getValue();

                        if (!TextUtils.isEmpty(key)) {
                            if (val == null) {
                                val = "";
                            }
                            paramsBuilder.append(URLEncoder.encode(key, "UTF-8"));
                            paramsBuilder.append("=");
                            paramsBuilder.append(URLEncoder.encode(val, "UTF-8"));
                            paramsBuilder.append("&");
                        }

                    }
                }

                String actualUrl = url;
                if (paramsBuilder.length() > 0) {
                    actualUrl += '?' + paramsBuilder.toString();
                }

                Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.url(actualUrl);
                Request okRequest = requestBuilder.build();
                Call call = client.newCall(okRequest);
                okhttp3.Response okResponse = call.execute();

                return new ConnectionResult(okResponse.headers().toMultimap(), okResponse.body().string());

            } catch (IOException e) {
                throw new ConnectionException(e);
            }
        }
    }

}
