/*
 * Sends a file to the API as a multipart POST for subclasses that supply their own query body and
 * result parsing. execute stores the request and builds the query from the operation name,
 * getJsonBody and getArrayBody. It then encodes the query into the URL, adds cookie, referer and
 * user-agent headers, posts the file found at the request's "file" path, and passes the response
 * text through parseResult into the subclass's buildBundle.
 */
package ru.quavinia.android.operations.media;

import android.content.Context;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

/**
 * This is the main class for uploading process.
 **/
public abstract class UploadOperation extends SingleOperation {
    /**
     * Each operation instance creates its own OkHttpClient, so uploads do not share a connection
     * pool with other instances.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    protected UploadOperation(String operationName) {
        super(operationName);
    }

    /**
     * This method executes uploading operation.
     *
     * @param context Android context.
     * @param request Operation request.
     * @return Bundle instance for parsing certain data.
     */
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException,
            DataException, CustomRequestException {
        // The subclasses' getJsonBody reads fields through getRequest(), so the request has to be
        // stored before the query is built below.
        this.request = request;

        final HashMap params = API.buildSingleQuery(getOperationName(),
                getJsonBody(), getArrayBody(), getApiMethod(), false);

        String baseUrl = getBaseUrl3();

        String url;
        try {
            url = baseUrl + "/1/?query=" + URLEncoder.encode((String) params.get("query"), "UTF-8");
            // Records the URL as a Crashlytics key so crash reports show which upload was in
            // progress.
            Crashlytics.setString("last_url", url);
        } catch (UnsupportedEncodingException e) {
            throw new ConnectionException("url is null", e);
        }

        final AppPreferences preferences = AppPreferences.getInstance();
        String cookie = preferences.getCookie();
        String muid = preferences.getMuid();
        // No existence check is made here; a missing file fails as an IOException when the body is
        // written, which ends in a ConnectionException.
        File file = new File(request.getString("file"));

        String mimeType = getMimeType(file);

        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
        // The file travels in a single form part named "file_name", matching the literal the
        // subclasses place in their bodies, and the part's filename is the file's own name.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file_name", file.getName(), fileBody)
                .build();

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .header("Cookie", CookieUtil.buildCookieHeaderForIds(cookie, muid))
                .header("Referer", baseUrl)
                .header("User-Agent", UserAgentUtils.getUserAgent(context))
                .url(url)
                .post(multipartBody);

        okhttp3.Response response = null;
        try {
            okhttp3.Request okRequest = requestBuilder.build();
            response = FirebasePerfOkHttpClient.execute(httpClient.newCall(okRequest));
            ResponseBody body = response.body();

            // Any status outside 200–299, or an absent body, is treated as an API failure with
            // code 0 before any parsing.
            if (body == null || !response.isSuccessful()) {
                throw new APIException(0, "body error");
            }

            // body.string() reads the whole response before the finally block closes it.
            return buildBundle(parseResult(body.string()));
        } catch (IOException e) {
            // SSL errors are also logged to Crashlytics as non-fatal, and every IOException is
            // then rethrown as a ConnectionException.
            if (e instanceof SSLException) {
                Crashlytics.logException(e);
            }
            throw new ConnectionException(e);
        } finally {
            // Closing in finally releases the connection on success and on every failure path;
            // response stays null only if the call itself threw.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * This method gets current basic URL.
     *
     * @return New basic URL string.
     */
    private String getBaseUrl3() {
        String api = AppPreferences.getInstance().getAdminApiString();
        // When no admin API string is stored, the built-in default host is used.
        if (api == null) {
            api = "https://api.app.example";
        }
        return api;
    }


    /**
     * This method retrieves image mime type,
     *
     * @param file image itself.
     * @return Image mime type.
     */
    static String getMimeType(File file) {
        String type = null;
        // getFileExtensionFromUrl returns an empty string rather than null when it finds no
        // extension, and an empty extension maps to no type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        if (extension != null) {
            // The lookup table uses lower-case keys, so "/sdcard/IMG_1.JPG" gives "JPG", then
            // "jpg", then "image/jpeg".
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (type == null) {
            type = "image/*";
        }
        return type;
    }
}
