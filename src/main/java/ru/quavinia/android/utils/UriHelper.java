/*
 * Fills in a Uri so it always has a scheme and an authority. A missing scheme, or http where the
 * platform forbids cleartext, becomes https, and a missing authority gets a fixed host. For
 * example, "/path" gains both. parseNormalizedUri parses a string first, and a null Uri yields
 * null.
 */
package ru.quavinia.android.utils;

import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

public class UriHelper {
    public static Uri normalizeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        Uri.Builder builder = uri.buildUpon();
        if (uri.getScheme() == null || (uri.getScheme().equals("http") && !isCleartextAllowed())) {
            builder.scheme("https");
        }
        if (uri.getAuthority() == null) {
            builder.authority("app.example");
        }
        return builder.build();
    }

    public static Uri parseNormalizedUri(String uriString) {
        if (uriString == null) return null;
        return normalizeUri(Uri.parse(uriString));
    }

    /**
     * NetworkSecurityPolicy exists only from API 23 (M), so on older versions cleartext counts as
     * allowed.
     */
    private static boolean isCleartextAllowed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted() : true;
    }
}
