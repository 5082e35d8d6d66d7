/*
 * Rewrites GET and POST requests into the server's single-endpoint form. All query parameters are
 * collected into typed fields, and every path segment after the first is joined into a method
 * name. The URL fragment serves as extra params. RequestUtil turns the three into one "query"
 * parameter on a URL cut back to its first segment. Other HTTP methods pass through unchanged, and
 * every request's final URL is recorded in Crashlytics.
 */
package ru.quavinia.android.api.interactor;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.utils.network.RequestUtil;

/**
 * Модификация запроса
 *
 * Убираем часть пути и параметры запроса
 * Генерируем новый query параметр
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        Request.Builder builder = original.newBuilder();

        // Only GET and POST are rewritten. Any other method falls out of the switch with an
        // untouched builder.
        switch (original.method()) {
            case "GET":
            case "POST":
                HttpUrl url = original.url();
                HttpUrl.Builder newUrlBuilder = url.newBuilder();
                Set<String> parsQuery = url.queryParameterNames();
                Map<String, Object> fields = new HashMap<>();

                for (String parsedQueryEntity : parsQuery) {
                    // Each original parameter is removed whether or not it is kept, so only the
                    // generated "query" parameter survives on the rewritten URL.
                    newUrlBuilder.removeAllQueryParameters(parsedQueryEntity);

                    if (!TextUtils.isEmpty(parsedQueryEntity)) {
                        // A name may carry a type suffix after a colon. "id:i" stores key "id" as
                        // a Long, "flag:b" stores key "flag" as a Boolean, and a plain "name"
                        // stores its raw string.
                        String[] splitQueryEntry = parsedQueryEntity.split(":");

                        if (splitQueryEntry.length == 1) {
                            // queryParameter returns the first value of a repeated name, so
                            // duplicates collapse to one entry.
                            fields.put(parsedQueryEntity, url.queryParameter(parsedQueryEntity));
                        } else if (splitQueryEntry.length == 2) {
                            switch (splitQueryEntry[1]) {
                                case "i":
                                    // A missing or non-numeric value makes Long.valueOf throw
                                    // NumberFormatException, which propagates out of intercept.
                                    fields.put(splitQueryEntry[0], Long.valueOf(url.queryParameter(parsedQueryEntity)));
                                    break;
                                case "b":
                                    // Boolean.valueOf gives true only for "true" in any letter
                                    // case. Anything else, including a missing value, gives false.
                                    fields.put(splitQueryEntry[0], Boolean.valueOf(url.queryParameter(parsedQueryEntity)));
                                    break;
                                default:
                                    throw new IllegalArgumentException("Incorrect data type");
                            }
                        } else {
                            // Names with more than one colon, such as "a:b:c", are rejected.
                            throw new IllegalArgumentException("Unsupported request format");
                        }
                    }
                }

                List<String> originPathSegments = url.pathSegments();
                int lastElementIndex = originPathSegments.size() - 1;

                List<String> removedSegements = new ArrayList<>();
                // The loop walks from the last segment down to index 1, so removals never shift
                // the indices still to visit. Inserting at 0 keeps the original order: segments
                // [1, user, get] give the method "user/get" and leave [1].
                for (int i = lastElementIndex; i >= 1; i--) {
                    removedSegements.add(0, originPathSegments.get(i));
                    newUrlBuilder.removePathSegment(i);
                }

                // Adding an empty segment gives the shortened path a trailing slash, so [1]
                // becomes "/1/".
                newUrlBuilder.addPathSegment("");
                String method = TextUtils.join("/", removedSegements);
                // The fragment is passed on as raw params and then cleared below, so it never
                // reaches the wire.
                String params = url.fragment();

                String query = RequestUtil.buildRequest(method, params, fields);
                if (!TextUtils.isEmpty(query)) {
                    // When RequestUtil returns an empty or null string, no "query" parameter is
                    // set and the URL keeps only its shortened path.
                    newUrlBuilder.setQueryParameter("query", query);
                }

                newUrlBuilder.fragment(null);

                builder.url(newUrlBuilder.build());

                break;
        }

        Request request = builder.build();
        // The URL is recorded after rewriting, so crash reports show the request as actually sent.
        Crashlytics.setString("last_url", request.url().toString());

        return chain.proceed(request);
    }

}
