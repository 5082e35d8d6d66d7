package ru.quavinia.android.utils;

import android.net.Uri;

public class LinkUtils {

    /**
     * A link the app opens itself: one on the site's host or a subdomain of it.
     */
    public static boolean isAppLink(Uri uri) {
        String host = uri.getHost();
        String siteHost = AppPreferences.getInstance().getSiteHost();
        return host != null && (host.equals(siteHost) || host.endsWith("." + siteHost));
    }
}
