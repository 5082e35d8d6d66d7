/*
 * Replaces every response body with the JSON object found under the top-level "_" key. Status and
 * headers are kept.
 */
package ru.quavinia.android.api.interactor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Модификация ответа сервера
 *
 * Убираем лишние элементы JSON структуры из ответов сервера
 * Оставляем только содержимое блока "_"
 */
public class SingleResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Response response = chain.proceed(original);

        // This stays the body when the response has none, when it is not JSON, or when "_" is
        // missing or not an object. In those cases callers receive an empty string.
        String value = "";
        MediaType contentType = null;

        ResponseBody body = response.body();
        if (body != null) {
            contentType = body.contentType();

            try {
                // body.string() reads the whole original body and closes it, so it cannot be read
                // again downstream.
                JSONObject json = new JSONObject(body.string());
                value = json.getJSONObject("_").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // contentType is null when there was no body, and the new body is then created without a
        // media type.
        ResponseBody newBody = ResponseBody.create(contentType, value);
        Response.Builder builder = response.newBuilder();
        builder.body(newBody);
        return builder.build();
    }

}
