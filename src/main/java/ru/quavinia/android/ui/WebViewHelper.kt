/*
 * Reads the system WebView package's version name and version code as one string, or returns null
 * when that package isn't installed.
 */
package ru.quavinia.android.ui

import android.content.pm.PackageManager

object WebViewHelper {

    private var cachedVersion: String? = null

    private var initialized = false

    fun getWebViewVersion(packageManager: PackageManager): String? {
        if (!initialized) {
            cachedVersion = try {
                val packageInfo = packageManager.getPackageInfo("com.google.android.webview", 0)
                // For example, name 90.0 and code 443 give "90.0 (443)".
                packageInfo.versionName + " (" + packageInfo.versionCode + ")"
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
        return cachedVersion
    }
}
