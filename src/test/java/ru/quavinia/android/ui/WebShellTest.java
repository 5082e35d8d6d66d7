/*
 * Drives the app's web shell through Robolectric, from the intent that reaches the splash screen
 * to AppWebActivity, which the splash starts with the same intent it forwards. Assertions read the
 * shadow WebView: loaded URLs, its clients, and the "loveapp" JavaScript interface, whose answers
 * appear as the last evaluated script. Pushes are fed straight to FcmService, and the tap intent
 * is taken from the posted notification. The test server supplies link rules, versions and an
 * error log that several tests read. Tests that change the server's versions put them back in
 * finally blocks so later tests see the defaults.
 */
package ru.quavinia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import ru.quavinia.android.Injection;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.fcm.FcmService;
import ru.quavinia.android.fcm.ShadowFirebaseInstanceId;
import ru.quavinia.android.repository.NetworkRepository;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.vo.UrlPattern;
import ru.twentyfouropen.android.R;

/** The web shell from the start (launcher -> SplashActivity -> AppWebActivity) against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, shadows = ShadowFirebaseInstanceId.class,
        instrumentedPackages = "com.google.firebase.iid")
public class WebShellTest {

    /**
     * The Robolectric application, used for the package manager, system services, broadcasts and
     * granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // region helpers

    private Intent launcher() {
        // The intent the package manager resolves for the app's own package, the same one a tap on
        // the launcher icon sends.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Intent link(String url) {
        // A view intent limited to the app's package, so it can resolve only to the app's
        // activities, as a deep link would.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.getPackageName());
    }

    /** The intent goes to SplashActivity, which hands it on to the shell. */
    private ActivityController<AppWebActivity> start(Intent intent) {
        // setup() runs the splash through create, start and resume. The splash must already have
        // started the shell by then, otherwise next is null and the test stops there.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppWebActivity.class.getName(), next.getComponent().getClassName());
        // The shell is built from the exact intent the splash forwarded, so anything the splash
        // added to it reaches the shell. The controller is returned so a test can later send it a
        // new intent.
        return Robolectric.buildActivity(AppWebActivity.class, next).setup();
    }

    /** Starts the shell and waits for the server's link rules. */
    private AppWebActivity startWithRules() {
        AppWebActivity web = start(launcher()).get();
        // The shell fetches the rules in the background; the wait ends once AppPreferences holds a
        // non-empty list.
        await(() -> !AppPreferences.getInstance().getUrlPatterns().isEmpty());
        return web;
    }

    private static ShadowWebView web(Activity activity) {
        // The shadow records loads, evaluated scripts and the clients set on the view instead of
        // rendering anything.
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static JsLoveApp bridge(Activity activity) {
        // The object the activity registered under "loveapp"; tests call it directly, the way page
        // script would.
        return (JsLoveApp) web(activity).getJavascriptInterface("loveapp");
    }

    /**
     * Same polling as in the other tests, with a 10 s limit and 20 ms between passes.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        // Runs only tasks already due on the main looper, which is enough for bridge answers
        // posted there; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastScript(Activity activity) {
        // Only the most recent script is kept, so each check must follow the call it answers,
        // before anything else is evaluated.
        return web(activity).getLastEvaluatedJavascript();
    }

    private static RemoteMessage push(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments are read as key, value pairs; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private Notification shownNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification id 1 is read, so of two pushes shown under that id only the later one
        // is found. null means nothing was posted under it, as the hosts test checks.
        return shadowOf(nm).getNotification(1);
    }

    private static RemoteMessage chatPush(String uri) {
        return push("scheme", "http", "domain", TestApp.SERVER.baseUrl().substring("http://".length()),
                "uri", uri, "gcm.n.e", "1", "gcm.n.title", "New message", "gcm.n.body", "Anna wrote");
    }

    /** The remote config's threshold for lines sent to the server log (0: none). */
    private static void logLevel(long priority) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The defaults are applied asynchronously, so the wait below polls until the config
        // reports the new value before any logging is tried.
        config.setDefaultsAsync(Collections.<String, Object>singletonMap("log_server_detail", priority));
        await(() -> config.getLong("log_server_detail") == priority);
    }

    // endregion

    @Test
    public void shellStoresTheServersLinkRules() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Taken before start, so the stored expiry is compared with a time no later than when the
        // rules were saved.
        long before = System.currentTimeMillis();
        startWithRules();

        List<UrlPattern> rules = prefs.getUrlPatterns();
        // Each adjacent pair must be non-increasing, so the list is sorted by priority from high
        // to low. The wait guarantees at least one rule for the get(0) calls below.
        for (int i = 1; i < rules.size(); i++) {
            assertTrue(rules.get(i - 1).getPriority() >= rules.get(i).getPriority());
        }
        assertEquals("webview", rules.get(0).getType());
        // find() only needs the pattern to match part of the URL; matches() would need the whole
        // string.
        assertTrue(java.util.regex.Pattern.compile(rules.get(0).getPattern())
                .matcher(TestApp.SERVER.baseUrl() + "/search/").find());
        // The stored expiry lies more than a minute after the shell was started.
        assertTrue(prefs.getUrlPatternsExpire() > before + 60_000);
    }

    @Test
    public void linksFollowTheirRule() {
        AppWebActivity activity = startWithRules();
        WebView view = activity.findViewById(R.id.webview);
        WebViewClient client = web(activity).getWebViewClient();

        // false leaves the load to the WebView itself, and no other activity is opened.
        assertFalse(client.shouldOverrideUrlLoading(view, TestApp.SERVER.baseUrl() + "/search/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The tel link is taken over and handed on as a view intent carrying the same data string.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+70000000000"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("tel:+70000000000", out.getDataString());

        // a new window with another site: the "blank" rule sends it to another app
        web(activity).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://other.example/page"));
        // The URL opened is the one from the hit test result set just above, even though the
        // result message passed here is null.
        web(activity).getWebChromeClient().onCreateWindow(view, false, true, null);
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // The first rule by priority that fits the context decides; "ignore" drops the link
    @Test
    public void ignoredLinksAreDroppedAndUnmatchedOnesLeftToTheWebView() {
        List<UrlPattern> rules = new com.google.gson.Gson().fromJson(
                "[{\"pattern\":\"/logout\",\"priority\":50,\"target\":\"self\",\"type\":\"ignore\"},"
                        + "{\"pattern\":\"^http://127\",\"priority\":10,\"target\":\"*\",\"type\":\"webview\"}]",
                new com.google.gson.reflect.TypeToken<List<UrlPattern>>() {}.getType());
        AppPreferences.getInstance().setUrlPatterns(rules);
        // The rules and an expiry one hour ahead are stored before the shell starts, so they are
        // present and unexpired when the first link is judged.
        AppPreferences.getInstance().setUrlPatternsExpire(System.currentTimeMillis() + 3_600_000);
        AppWebActivity activity = start(launcher()).get();
        WebView view = activity.findViewById(R.id.webview);
        WebViewClient client = web(activity).getWebViewClient();

        // true together with no started activity (checked below) is how a dropped link shows: the
        // WebView does not load it and no other app receives it.
        assertTrue(client.shouldOverrideUrlLoading(view, TestApp.SERVER.baseUrl() + "/logout"));
        // A link on another site matches neither rule, so false hands it back to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://other.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensInTheShellOnTheAdminHost() {
        // The link's path and query are kept, and its host is replaced by the test server's base
        // URL.
        AppWebActivity activity = start(link("https://m.mobilesite.example/chat/5?from=mail")).get();
        assertEquals(TestApp.SERVER.baseUrl() + "/chat/5?from=mail", web(activity).getLastLoadedUrl());
    }

    // A link no "webview" rule takes is left alone
    @Test
    public void deepLinkOutsideTheRulesIsIgnored() {
        // The rules are fetched first, so the second shell judges the link by them. It still loads
        // a page on the server, just not the link's path.
        startWithRules();
        AppWebActivity activity = start(link("https://m.mobilesite.example/chat/5")).get();
        assertTrue(web(activity).getLastLoadedUrl(), web(activity).getLastLoadedUrl().startsWith(TestApp.SERVER.baseUrl()));
        assertFalse(web(activity).getLastLoadedUrl().contains("/chat/5"));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        // With the storage permission already granted, the chooser is started directly and no
        // permission request comes first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppWebActivity activity = start(launcher()).get();
        WebView view = activity.findViewById(R.id.webview);
        Uri[][] picked = new Uri[1][];

        // true means the shell takes the request over. The callback stores whatever Uri array the
        // shell later passes back.
        assertTrue(web(activity).getWebChromeClient().onShowFileChooser(view, v -> picked[0] = v, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/media/7");
        // Delivers RESULT_OK with the picked file as the result's data for the chooser request;
        // the shell passes it on as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));

        assertEquals(1, picked[0].length);
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void pagePurchasesFindNoStoreAndNothingIsPaid() {
        AppWebActivity activity = start(launcher()).get();
        JsLoveApp loveapp = bridge(activity);

        // Each call carries a request id as its last argument. Init, buy and consume post no
        // answer at all here, so no script has been evaluated after them.
        loveapp.call("inapp.init", "{\"skus\":[\"coins_100\"]}", "1");
        loveapp.call("inapp.buy", "{\"product_id\":\"coins_100\",\"invoice_id\":\"inv-1\"}", "2");
        loveapp.call("inapp.consume", "{\"product_id\":\"coins_100\",\"invoice_id\":\"inv-1\"}", "3");
        idle();
        assertNull(lastScript(activity));

        loveapp.call("inapp.queryPurchases", "{}", "4");
        idle();
        // Querying purchases still answers its id 4 with an empty object, and no alert dialog has
        // been shown.
        assertEquals("loveapp.requestResult(4,{});", lastScript(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageReadsThePushTokenAndResetsIt() {
        AppWebActivity activity = start(launcher()).get();
        JsLoveApp loveapp = bridge(activity);
        // The token comes from the Firebase instance id shadow installed through @Config, which is
        // also what the page receives.
        String token = ShadowFirebaseInstanceId.token();

        loveapp.call("pushNotification.permission", "", "11");
        idle();
        String answer = lastScript(activity);
        // The answer calls requestResult with the same id 11 and a JSON object holding the
        // permission state and the current device token.
        assertTrue(answer, answer.startsWith("loveapp.requestResult(11,{"));
        assertTrue(answer, answer.contains("\"permission\":\"granted\""));
        assertTrue(answer, answer.contains("\"deviceToken\":\"" + token + "\""));

        loveapp.call("pushNotification.resetPermission", "", "12");
        // The reset is answered asynchronously, so it is awaited rather than just idled. The next
        // permission answer still has a token, but not the old one.
        await(() -> "loveapp.requestResult(12,{});".equals(lastScript(activity)));
        loveapp.call("pushNotification.permission", "", "13");
        idle();
        answer = lastScript(activity);
        assertTrue(answer, answer.startsWith("loveapp.requestResult(13,{") && answer.contains("deviceToken"));
        assertFalse(answer, answer.contains(token));
    }

    @Test
    public void pageAsksForLocationAndItsPermission() {
        AppWebActivity activity = start(launcher()).get();
        JsLoveApp loveapp = bridge(activity);

        loveapp.call("location.request", "", "6");
        idle();
        String answer = lastScript(activity);
        assertTrue(answer, answer.startsWith("loveapp.requestResult(6,{"));
        // Without location permission, the answer says denied and carries no coordinates.
        assertTrue(answer, answer.contains("\"permission\":\"denied\""));
        assertFalse(answer, answer.contains("latitude"));

        loveapp.call("location.requestPermission", "", "7");
        // Asking for permission requests fine location first. The permissions are then granted in
        // the shadow, and the result is delivered by calling onRequestPermissionsResult directly
        // with the recorded request code.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // The answer goes to the pending request id 7, with the permission now granted.
        assertEquals("loveapp.requestResult(7,{\"permission\":\"granted\"});", lastScript(activity));
    }

    @Test
    public void pageHearsOfConnectivity() {
        AppWebActivity activity = start(launcher()).get();
        JsLoveApp loveapp = bridge(activity);
        assertTrue(loveapp.isOnline());

        // The default shadow network is connected, so the first broadcast produces an online
        // connection event.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("loveapp.sendEvent(\"connection\",{\"is_online\":true});", lastScript(activity));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network becomes the active one; isOnline() reflects it at once, and
        // the page hears of it after the next broadcast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertFalse(loveapp.isOnline());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("loveapp.sendEvent(\"connection\",{\"is_online\":false});", lastScript(activity));

        // the debug toggle: with the remote config asking for debug lines, the server hears of it
        logLevel(Log.DEBUG);
        // The log's size before the call is the index where the new line will appear; sending is
        // asynchronous, hence the wait.
        int logged = TestApp.SERVER.errorLog().size();
        loveapp.setDebug(true);
        await(() -> TestApp.SERVER.errorLog().size() > logged);
        assertTrue(TestApp.SERVER.errorLog().get(logged).contains("D/JsLoveApp: setDebug: true"));
    }

    @Test
    public void adminLinkOpensTheServerSettingDialog() {
        PackageInfo dev = new PackageInfo();
        dev.packageName = "com.dating.dev";
        // Installing the developer package in the shadow package manager is what makes the admin
        // link open the settings dialog; the next test runs without it.
        shadowOf(app.getPackageManager()).installPackage(dev);
        AppWebActivity activity = start(link("https://m.mobilesite.example/admin/config")).get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // input holds the API address and web holds the site address; the API field starts filled
        // with the server's base URL.
        EditText api = dialog.findViewById(R.id.input);
        EditText site = dialog.findViewById(R.id.web);
        assertEquals(TestApp.SERVER.baseUrl(), api.getText().toString());
        site.setText(TestApp.SERVER.baseUrl() + "/app");
        // Confirming stores the site address as the admin web URL, and the shell loads it at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(TestApp.SERVER.baseUrl() + "/app", AppPreferences.getInstance().getAdminWebUrl());
        assertEquals(TestApp.SERVER.baseUrl() + "/app", web(activity).getLastLoadedUrl());
    }

    // Without the developer package the link opens nothing
    @Test
    public void adminLinkNeedsTheDeveloperPackage() {
        start(link("https://m.mobilesite.example/admin/config"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Of two pushes, the tap opens the shown (second) one
    @Test
    public void pushOpensTheShellAtItsUrl() {
        // setupService creates the service, and the messages are passed straight to
        // onMessageReceived.
        FcmService service = Robolectric.setupService(FcmService.class);
        service.onMessageReceived(chatPush("/chat/4"));
        service.onMessageReceived(chatPush("/chat/5"));

        // The tap intent is the one saved in the notification's PendingIntent; a new shell built
        // from it loads the push's URL.
        Intent tap = shadowOf(shownNotification().contentIntent).getSavedIntent();
        AppWebActivity activity = Robolectric.buildActivity(AppWebActivity.class, tap).setup().get();
        assertEquals(TestApp.SERVER.baseUrl() + "/chat/5", web(activity).getLastLoadedUrl());
    }

    // An open shell passes the push to the page
    @Test
    public void pushReachesTheOpenPage() {
        ActivityController<AppWebActivity> shell = start(launcher());
        FcmService service = Robolectric.setupService(FcmService.class);
        service.onMessageReceived(chatPush("/chat/5"));

        // newIntent delivers the tap to the shell that is already open, which passes the push to
        // the page instead of reloading.
        shell.newIntent(shadowOf(shownNotification().contentIntent).getSavedIntent());
        idle();
        // The JSON encoder escapes every "/" as "\/", hence the replace on the base URL.
        assertEquals("loveapp.sendEvent(\"push\",{\"text\":\"Anna wrote\",\"url\":\""
                + TestApp.SERVER.baseUrl().replace("/", "\\/") + "\\/chat\\/5\"});", lastScript(shell.get()));
    }

    @Test
    public void pushWithHostsChangesTheApiHosts() throws Exception {
        FcmService service = Robolectric.setupService(FcmService.class);
        // A data-only push with action "hosts". The reset flags replace the stored host and
        // address lists instead of adding to them.
        service.onMessageReceived(push("action", "hosts", "hosts",
                "{\"hosts\":[\"api2.example\",\"api3.example\"],\"resetHosts\":true,"
                        + "\"addresses\":[{\"host\":\"api2.example\",\"ip\":\"10.0.0.2\"}],\"resetAddresses\":true}"));

        NetworkRepository hosts = Injection.getNetworkRepository();
        // The first listed host becomes the active one, and only the given address is kept for it.
        assertEquals("api2.example", hosts.getActiveHost());
        // getByName on an IP literal builds the address without a DNS lookup.
        assertEquals(Collections.singleton(InetAddress.getByName("10.0.0.2")), hosts.getResolvedAddresses("api2.example"));
        // A hosts push is handled silently, with no notification.
        assertNull(shownNotification());
    }

    @Test
    public void unsupportedVersionIsToldToUpdate() {
        // The first value is raised above any build here; the next test raises only the second.
        // The finally block resets both for later tests on the same server.
        TestApp.SERVER.setVersions(Integer.MAX_VALUE, Integer.MAX_VALUE);
        try {
            start(launcher());
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(String.valueOf(dialog.getMessage()), dialog.getMessage().toString().contains("no longer supported"));
            // The dialog cannot be cancelled, so it stays until the user acts on it.
            assertFalse(dialog.isCancelable());
        } finally {
            TestApp.SERVER.setVersions(0, 0);
        }
    }

    // An older but supported version is offered the update, which opens the server's link
    @Test
    public void outdatedVersionIsOfferedTheUpdate() {
        TestApp.SERVER.setVersions(0, Integer.MAX_VALUE);
        try {
            AppWebActivity activity = start(launcher()).get();
            // The check is run directly on the open shell, and its dialog's positive button is
            // pressed.
            CheckVersionHelper.checkVersion(activity);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent store = shadowOf(activity).getNextStartedActivity();
            // The update opens a view intent for the server's "/app/" address.
            assertEquals(TestApp.SERVER.baseUrl() + "/app/", store.getDataString());
        } finally {
            TestApp.SERVER.setVersions(0, 0);
        }
    }

    @Test
    public void installReferrerIsKeptAndLoadErrorsReachTheServerLog() {
        // The referrer's utm_content is URL-encoded JSON; the receiver stores its pid and login in
        // AppPreferences.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner7&utm_content="
                        + Uri.encode("{\"pid\":\"p42\",\"login\":\"anna\"}")));
        idle();
        assertEquals("p42", AppPreferences.getInstance().getPid());
        assertEquals("anna", AppPreferences.getInstance().getLastLogin());

        // the remote config asks for INFO lines and up; a server error on a shell page is sent
        logLevel(Log.INFO);
        AppWebActivity activity = startWithRules();
        WebView view = activity.findViewById(R.id.webview);
        String page = TestApp.SERVER.baseUrl() + "/search/";
        int logged = TestApp.SERVER.errorLog().size();
        // A 502 answer for a main-frame request on a shell page is reported to the server log as
        // one formatted line, read at the index noted before.
        web(activity).getWebViewClient().onReceivedHttpError(view, request(page),
                new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway",
                        Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0])));
        await(() -> TestApp.SERVER.errorLog().size() > logged);
        String entry = TestApp.SERVER.errorLog().get(logged);
        assertTrue(entry, entry.contains("Http error in main frame: 502 " + page));
    }

    private static WebResourceRequest request(String url) {
        // A minimal main-frame GET with a user gesture, no redirect and no headers; being for the
        // main frame is what the logged line names.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
