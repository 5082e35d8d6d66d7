/*
 * Builds cookie strings from the session values kept in AppPreferences and checks whether those
 * values are present. The header builders add a name=value pair only for non-empty values and join
 * them with "; ", so when nothing is stored they yield an empty string; the two debug cookies are
 * added only when a debug session is stored. buildCookieWithPath differs: it names the id MUID in
 * upper case, may append a path pair, and joins with "&".
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

public class CookieUtil
{
    /**
     * Example: stored cookie "abc" and muid "m1" with no debug session give "MLSID=abc; muid=m1".
     */
    public static String buildCookieHeader()
    {
        List<String> cookies = new LinkedList<>();
        AppPreferences preferences = AppPreferences.getInstance();

        if (!TextUtils.isEmpty(preferences.getCookie()))
        {
            cookies.add(String.format("MLSID=%s", preferences.getCookie()));
        }

        if (!TextUtils.isEmpty(preferences.getMuid()))
        {
            cookies.add(String.format("muid=%s", preferences.getMuid()));
        }

        if (!TextUtils.isEmpty(preferences.getAdminDebugSession()))
        {
            cookies.add(String.format("XDEBUG_SESSION=%s", preferences.getAdminDebugSession()));
            cookies.add(String.format("ML_XDEBUG=%s", "YOUR_XDEBUG_KEY"));
        }

        return TextUtils.join("; ", cookies);
    }

    public static String buildCookieWithPath(String cookieDomen)
    {
        AppPreferences preferences = AppPreferences.getInstance();
        String mlsid = preferences.getCookie();
        String muid = preferences.getMuid();
        List<String> cookies = new LinkedList<>();

        if (!TextUtils.isEmpty(mlsid))
        {
            cookies.add(String.format("MLSID=%s", mlsid));
        }

        if (!TextUtils.isEmpty(muid))
        {
            cookies.add(String.format("MUID=%s", muid));
        }

        if (!TextUtils.isEmpty(cookieDomen))
        {
            cookies.add(String.format("path=%s", cookieDomen));
        }
        return TextUtils.join("&", cookies);
    }

    /**
     * Same as buildCookieHeader but with the two ids supplied by the caller; only the debug
     * session still comes from AppPreferences.
     */
    public static String buildCookieHeaderForIds(String mlsid, String muid)
    {
        AppPreferences.getInstance().getCookie();
        List<String> cookies = new LinkedList<>();

        if (!TextUtils.isEmpty(mlsid))
        {
            cookies.add(String.format("MLSID=%s", mlsid));
        }

        if (!TextUtils.isEmpty(muid))
        {
            cookies.add(String.format("muid=%s", muid));
        }

        if (!TextUtils.isEmpty(AppPreferences.getInstance().getAdminDebugSession())) {
            cookies.add(String.format("XDEBUG_SESSION=%s", AppPreferences.getInstance().getAdminDebugSession()));
            cookies.add(String.format("ML_XDEBUG=%s", "YOUR_XDEBUG_KEY"));
        }

        return TextUtils.join("; ", cookies);
    }

    /**
     * True only when cookie, muid and login in the given preferences are all non-empty.
     */
    public static boolean hasFullCookies(AppPreferences appPreferences)
    {
        String secureCookie = appPreferences.getCookie();
        String login = appPreferences.getLogin();
        String muid = appPreferences.getMuid();

        return !TextUtils.isEmpty(secureCookie) && !TextUtils.isEmpty(muid) && !TextUtils.isEmpty(login);
    }

    /**
     * Like hasFullCookies without the login check, and reading the AppPreferences singleton
     * instead of a parameter.
     */
    public static boolean hasSessionCookies()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        String secureCookie = appPreferences.getCookie();
        String muid = appPreferences.getMuid();

        return !TextUtils.isEmpty(secureCookie) && !TextUtils.isEmpty(muid);
    }
}
