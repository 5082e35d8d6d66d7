package ru.quavinia.android.utils;

import android.net.Uri;

/**
 * Reads the parameters of a link such as ".../cash/upnow?code=...".
 */
public class VKUtil {

    /**
     * The values of the link's parameters in their order; the fragment after "#" is read when the
     * link has no query.
     */
    public static String[] extractParams(String url) {
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery() != null ? uri.getEncodedQuery() : uri.getEncodedFragment();
        if (query == null) {
            return new String[0];
        }
        String[] pairs = query.split("&");
        String[] values = new String[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            values[i] = Uri.decode(eq >= 0 ? pairs[i].substring(eq + 1) : pairs[i]);
        }
        return values;
    }

    public static String[] parseUrlParams(String url) {
        return extractParams(url);
    }
}
