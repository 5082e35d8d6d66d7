/*
 * Stamps every request with fixed headers: Referer built from the request URL, the user agent
 * given at construction, the current language and a cookie header. header() replaces any earlier
 * value of the same name.
 */
package ru.quavinia.android.api.interactor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;

/**
 * Модификация HTTP-запросов
 * Добавление заголовков, в том числе Referer и Cookie
 *
 * @see ru.quavinia.android.utils.network.CookieUtil
 */
public class HeadersInterceptor implements Interceptor {

    private String userAgent;

    public HeadersInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        HttpUrl url = original.url();

        String baseUrl = String.format("%s://%s", url.scheme(), url.host());

        Request.Builder builder = original.newBuilder();
        builder.header("Referer", baseUrl);
        builder.header("User-Agent", userAgent);
        builder.header("Accept-Language", LangHelper.getCurrentLanguage());
        builder.header("X-Client-Device-Language", LangHelper.getCurrentLanguage());
        builder.header("LimitRequestLine", "5000");
        // The cookie header is rebuilt from CookieUtil on each request, so cookie changes apply to
        // the next call without rebuilding the client.
        builder.header("Cookie", CookieUtil.buildCookieHeader());
        return chain.proceed(builder.build());
    }

}
