/*
 * Stand-in for the unpublished DataDroid library, written from the app's calls.
 */
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP call to one URL. The settings are kept in protected fields so that a subclass can run the
 * call with another client by overriding {@link #execute()}.
 */
public class NetworkConnection {

    /**
     * The HTTP methods a connection can use.
     */
    public enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * The answer of the server: its headers and its body as text.
     */
    public static final class ConnectionResult {

        public final Map<String, List<String>> headerMap;
        public final String body;

        public ConnectionResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }

    protected final Context context;
    protected final String url;
    protected Method method = Method.GET;
    protected ArrayList<BasicNameValuePair> postParameters = null;
    protected HashMap<String, String> headers = null;
    protected boolean isRawPostData = false;
    protected String rawPostData = null;
    protected String rawPostDataContentType = null;
    /**
     * This stub never reads these credentials, so no Authorization header is sent, whereas
     * DataDroid's own connection sends them as an HTTP basic authentication header.
     */
    protected UsernamePasswordCredentials usernamePasswordCredentials = null;
    protected boolean isForceCloseConnection = false;
    protected String cookieValue = null;
    protected String userAgent = null;

    public NetworkConnection(Context context, String url) {
        if (url == null) {
            throw new IllegalArgumentException("NetworkConnection.NetworkConnection - request URL cannot be null.");
        }
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public NetworkConnection setMethod(Method method) {
        this.method = method;
        return this;
    }

    /**
     * Sets the parameters of the call; each map entry becomes one name=value pair.
     */
    public NetworkConnection setParameters(HashMap<String, String> parameterMap) {
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        postParameters = list;
        return this;
    }

    public NetworkConnection setHeaderList(HashMap<String, String> headerMap) {
        headers = headerMap;
        return this;
    }

    public NetworkConnection setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Sets the value sent in the Cookie header.
     */
    public NetworkConnection setCookie(String cookieValue) {
        this.cookieValue = cookieValue;
        return this;
    }

    /**
     * Runs the call with HttpURLConnection. GET and DELETE send the parameters in the query
     * string, POST and PUT send them form-encoded in the body.
     *
     * @throws ConnectionException if the server cannot be reached or does not answer 200
     */
    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            StringBuilder params = new StringBuilder();
            if (postParameters != null) {
                for (BasicNameValuePair pair : postParameters) {
                    if (params.length() > 0) {
                        params.append('&');
                    }
                    params.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            boolean hasBody = method == Method.POST || method == Method.PUT;
            String actualUrl = url;
            if (!hasBody && params.length() > 0) {
                actualUrl += (url.contains("?") ? "&" : "?") + params;
            }

            connection = (HttpURLConnection) new URL(actualUrl).openConnection();
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (cookieValue != null) {
                connection.setRequestProperty("Cookie", cookieValue);
            }
            if (isForceCloseConnection) {
                connection.setRequestProperty("Connection", "close");
            }
            if (hasBody) {
                String body = isRawPostData ? rawPostData : params.toString();
                String contentType = isRawPostData ? rawPostDataContentType : "application/x-www-form-urlencoded";
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write((body == null ? "" : body).getBytes("UTF-8"));
                out.close();
            }

            int statusCode = connection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException("Invalid response from server: " + statusCode, statusCode);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return new ConnectionResult(connection.getHeaderFields(), bytes.toString("UTF-8"));
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
