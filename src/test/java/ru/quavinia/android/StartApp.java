/*
 * Walks the launch path under Robolectric with TestApp's back end and prints what it finds instead
 * of asserting. The launcher intent builds SplashActivity, whose next started intent builds
 * AppWebActivity; the main looper is then pumped until the app has stored link rules from the back
 * end or five seconds pass. It reports the rule count, the WebView's last loaded URL with that
 * page fetched over HTTP and reduced to text, and every non-empty text in the visible view tree.
 */
package ru.quavinia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.ui.AppWebActivity;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

/**
 * Not a test (its name keeps it out of the default run): starts the app from its launcher intent
 * under Robolectric, pointed at the in-process stand-in back end (TestApp), and prints what the
 * screen shows. Run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in back end: " + TestApp.SERVER.baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Robolectric records but does not launch the activity SplashActivity starts during setup;
        // this returns that intent, or null if none was started, in which case the next line
        // throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The greedy ".*\\." drops everything through the last dot, so
        // ru.quavinia.android.ui.AppWebActivity prints as AppWebActivity.
        System.out.println("Launcher -> " + splash.getClass().getSimpleName() + " -> "
                + next.getComponent().getClassName().replaceFirst(".*\\.", ""));
        Activity screen = Robolectric.buildActivity(AppWebActivity.class, next).setup().get();

        // let the app's first calls to the back end (link rules) come back
        long end = System.currentTimeMillis() + 5000;
        // Back-end replies are posted to the main looper, so each pass runs what is queued and
        // sleeps briefly; the loop ends once any rule is stored, and past the deadline the run
        // carries on and reports 0 rules.
        while (AppPreferences.getInstance().getUrlPatterns().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Link rules from the back end: " + AppPreferences.getInstance().getUrlPatterns().size());
        WebView web = screen.findViewById(R.id.webview);
        if (web != null) {
            // If the WebView loaded nothing this is null, and pageText then reports it as not
            // reachable instead of throwing.
            String url = shadowOf(web).getLastLoadedUrl();
            System.out.println("WebView " + (web.getVisibility() == View.VISIBLE ? "shows" : "(hidden) loads") + ": " + url);
            System.out.println("Page text: " + pageText(url));
        }
        StringBuilder texts = new StringBuilder();
        visibleTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Visible texts:" + (texts.length() == 0 ? " (none)" : texts));
    }

    private static void visibleTexts(View view, StringBuilder out) {
        // A hidden or gone view hides its whole subtree, so the walk stops here even for children
        // marked VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        // WebView is a ViewGroup, but its page is not made of child views; its text comes from
        // pageText instead.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }

    /** What the back end serves at the URL (redirects followed), tags stripped. */
    private static String pageText(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            // For status 400 and above getInputStream throws, so the error stream is read; it can
            // be null, which the loop condition treats as an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The title goes first because its text would otherwise survive tag stripping; (?s)
            // lets it span lines, tags become spaces so words do not merge, and whitespace runs
            // collapse, e.g. "<p>Hi</p><p>there</p>" gives "Hi there".
            String text = new String(body.toByteArray(), StandardCharsets.UTF_8)
                    .replaceAll("(?s)<title>.*?</title>", "").replaceAll("<[^>]+>", " ")
                    .replaceAll("\\s+", " ").trim();
            return "HTTP " + status + " from " + connection.getURL() + ": " + text;
        } catch (Exception e) {
            return "(not reachable: " + e + ")";
        }
    }
}
