/*
 * Builds one TLS socket factory from the platform's default trust managers and caches it, together
 * with those managers, in static fields. It installs the factory either as the default for
 * HttpsURLConnection or on an OkHttp client builder. The class also implements X509TrustManager
 * with methods that accept any chain, but the factory is built from the default managers, not from
 * an instance of this class.
 */
package ru.quavinia.android.utils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpsTrustManager implements X509TrustManager {
    private static TrustManager[] trustManagers;
    private final static X509Certificate[] noCertificates = new X509Certificate[0];
    private static SSLSocketFactory socketFactory;

    public static void disableSslChecks() {
        try {
            // A failure is printed and swallowed, and the previous default factory stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(createTrustAllSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    public static void disableSslChecksForClient(OkHttpClient.Builder builder) {
        try {
            // Arguments are evaluated left to right, so the factory call fills trustManagers
            // before index 0 is read; on a first call the array would otherwise still be null.
            builder.sslSocketFactory(createTrustAllSocketFactory(), (X509TrustManager) HttpsTrustManager.trustManagers[0]);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    private static SSLSocketFactory createTrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // The factory is built on the first successful call and reused afterwards. If building it
        // throws, socketFactory stays null and the next call tries again.
        if (HttpsTrustManager.socketFactory == null) {
            if (HttpsTrustManager.trustManagers == null) {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                try {
                    // A null KeyStore makes the factory use the system's default trust store.
                    trustManagerFactory.init((KeyStore) null);
                } catch (KeyStoreException e) {
                    // Wrapped so that callers handle only the two declared exception types.
                    throw new KeyManagementException(e);
                }
                HttpsTrustManager.trustManagers = trustManagerFactory.getTrustManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, HttpsTrustManager.trustManagers, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        }
        return socketFactory;
    }

    /**
     * Empty bodies mean this class never rejects a chain.
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Each call returns the same shared empty array.
        return noCertificates;
    }
}
