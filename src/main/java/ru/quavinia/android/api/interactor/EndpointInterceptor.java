/*
 * Rewrites the host of each outgoing request to the host NetworkRepository reports as active,
 * keeping the scheme, path and query. When the TLS handshake fails, it reports that host back to
 * the repository through promoteHost.
 */
package ru.quavinia.android.api.interactor;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.Injection;
import ru.quavinia.android.repository.NetworkRepository;

public class EndpointInterceptor implements Interceptor {

    private final NetworkRepository repository = Injection.getNetworkRepository();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // The host is read once per request, so the same value is used both for the call and for
        // the failure report.
        String currentDomain = repository.getActiveHost();

        HttpUrl.Builder hostBuilder = original.url().newBuilder();
        hostBuilder.host(currentDomain);

        HttpUrl url = hostBuilder.build();

        Request.Builder builder = original.newBuilder();
        builder.url(url);
        Request request = builder.build();

        try {
            Response response = chain.proceed(request);
            return response;
        } catch (SSLHandshakeException e) {
            // The host is reported before the exception is rethrown, so later requests may read a
            // different active host while this one still fails.
            repository.promoteHost(currentDomain);
            throw e;
        }
    }

}
