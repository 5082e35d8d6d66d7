/*
 * Builds user-agent strings: a short one from a fixed app name and build number, and a longer one
 * from OS release, locale, device, build id, package and app version, which getUserAgent caches
 * after the first build.
 */
package ru.quavinia.android.utils.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public final class UserAgentUtils
{
    private static String cachedUserAgent;

    public static String getAppUserAgent()
    {
        return String.format("%s/%s", "MyLoveAndroid", 3411);
    }

    /**
     * Result shape: "android os = <release>; locale = <locale>; device = <device>; Build/<id>;
     * package = <package>/<code>(<name>); build_num = 3411", where the device, build and
     * version-name parts are dropped when empty.
     */
    public static String buildUserAgent(Context context)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("android os = %s", Build.VERSION.RELEASE));
        sb.append(String.format("; locale = %s", Locale.getDefault().toString()));

        String device = Build.DEVICE;

        if (!TextUtils.isEmpty(device))
        {
            sb.append(String.format("; device = %s", device));
        }

        String build = Build.ID;

        if (!TextUtils.isEmpty(build))
        {
            sb.append(String.format("; Build/%s;", build));
        }

        String packageName = context.getPackageName();
        String versionName = null;
        int versionNum = 0;

        // If the package is not found the code stays 0 and the name null, so that part reads "/0"
        // with no name in parentheses.
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionNum = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        if (!TextUtils.isEmpty(packageName))
        {
            sb.append(String.format(" package = %s", packageName));
        }

        sb.append(String.format("/%s", versionNum));

        if (!TextUtils.isEmpty(versionName))
        {
            sb.append(String.format("(%s)", versionName));
        }

        sb.append("; build_num = ").append(3411);

        return sb.toString();
    }

    /**
     * Synchronized so that concurrent first calls build only once; the first context's values are
     * kept for the rest of the process, so a later locale change is not reflected.
     */
    public static synchronized String getUserAgent(Context context)
    {
        if (context == null)
        {
            throw new NullPointerException("Context cannot be null");
        }

        if (cachedUserAgent == null)
        {
            cachedUserAgent = buildUserAgent(context);
        }

        return cachedUserAgent;
    }
}
