/*
 * Asserts the launch path: the launcher intent's SplashActivity must start AppWebActivity, and
 * that activity's WebView must first load the /system/reauth/ path under TestApp's server base
 * URL.
 */
package ru.quavinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.ui.AppWebActivity;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartTest {
    @Test
    public void launcherOpensTheShellOnTheSite() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The intent SplashActivity started is only recorded, so it is built by hand below to
        // reach AppWebActivity with the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppWebActivity.class.getName(), next.getComponent().getClassName());

        AppWebActivity web = Robolectric.buildActivity(AppWebActivity.class, next).setup().get();
        WebView view = web.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        assertNotNull(url);
        // Passing url as the message prints the actual address when the prefix check fails.
        assertTrue(url, url.startsWith(TestApp.SERVER.baseUrl() + "/system/reauth/"));
    }
}
