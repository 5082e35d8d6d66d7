/*
 * Shows a list of five agreement documents and opens the one tapped in a WebView on the same
 * screen. onCreate builds each document's https address from the app_mobile_domain string plus a
 * fixed path, then fills the RecyclerView through SettingsDataAdapter, which calls back into
 * onRecyclerItemClick with the tapped SettingsData. A click sets webMode and loads that item's
 * url, and AppWebViewClient reveals the page when it finishes and clears history after the first
 * load. The webMode flag is the shared state that decides whether back steps inside the page,
 * returns to the list or closes the activity.
 */
package ru.quavinia.android.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.settings.SettingsDataAdapter;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;
import ru.twentyfouropen.android.R;

public class AgreementsActivity extends BaseActivity implements OnRecyclerViewClickCallback<SettingsData> {

    private static final String chatPath = "/agreement/chat/?action=simple";
    private static final String photoPath = "/agreement/photo/?action=simple";
    private static final String payPath = "/agreement/pay/?action=simple";
    private static final String mainPath = "/agreement/main/?action=simple";
    private static final String privacyPath = "/agreement/privacy/?action=simple";
    /**
     * Looked up in onCreate; progressBar, webView and recyclerView are switched so that normally
     * one of the three is visible at a time.
     */
    ProgressBar progressBar;
    WebView webView;
    RecyclerView recyclerView;
    /**
     * Set in setupToolbar; its text switches between the screen title and the title of the open
     * document, so it must exist before any click or back press.
     */
    TextView titleView;

    private final String tag = AgreementsActivity.class.getSimpleName();

    /**
     * Built once in onCreate and read only by loadSettingsItems, which hands them to the list
     * items.
     */
    private String termsUrl;
    private String policyUrl;
    private String chatRulesUrl;
    private String paymentUrl;
    private String photoRulesUrl;

    private String currentUrl;
    /**
     * True while a document is shown; onPageFinished ignores pages when it is false, and
     * onBackPressed uses it to choose between stepping back in the page, returning to the list and
     * finishing.
     */
    private boolean webMode;
    /**
     * Set on each item click and cleared by the first finished page, so the WebView history starts
     * at the chosen document and back from it returns to the list instead of to a previously
     * opened document.
     */
    private boolean clearHistoryOnLoad;

    private ArrayList<SettingsData> settingsItems;
    private SettingsDataAdapter settingsAdapter;

    public static void start(Context c) {
        Intent ni = new Intent(c, AgreementsActivity.class);
        c.startActivity(ni);
    }

    /**
     * Called on every item click, so the same WebView is reconfigured and gets fresh client
     * objects each time; repeating the settings leaves them as they were.
     */
    private void configureWebView(WebView webView) {

        WebSettings webSettings = webView.getSettings();

        // From KitKat on the view draws on a hardware layer and text is autosized; older versions
        // use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // it out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pinch zoom is enabled, while setDisplayZoomControls(false) below hides the on-screen
        // zoom buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new AppChromClient());
        webView.setWebViewClient(new AppWebViewClient());
        webSettings.setDisplayZoomControls(false);

        // The test is strictly greater than LOLLIPOP, so third-party cookies are accepted from API
        // 22 up but not on API 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Called from onPageFinished to swap the spinner for the loaded page.
     */
    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_agreements);
    }

    /**
     * Only sets the layout manager; the adapter and divider are attached later in
     * loadSettingsItems.
     */
    private void initRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

    }

    /**
     * Items are added in display order: terms, privacy policy, photo rules, chat rules, payment;
     * each item's url is what onRecyclerItemClick later loads.
     */
    private void loadSettingsItems() {
        settingsItems = new ArrayList<>();

        settingsItems.add(new SettingsData(
                getString(R.string.title_activity_term_of_use),
                termsUrl));
        settingsItems.add(new SettingsData(
                getString(R.string.settings_agreements_policy),
                policyUrl));
        settingsItems.add(new SettingsData(
                getString(R.string.settings_agreements_photo_rules),
                photoRulesUrl));
        settingsItems.add(new SettingsData(
                getString(R.string.settings_agreements_chat),
                chatRulesUrl));
        settingsItems.add(new SettingsData(
                getString(R.string.settings_agreements_payment),
                paymentUrl));


        settingsAdapter = new SettingsDataAdapter(settingsItems, this);
        recyclerView.setAdapter(settingsAdapter);
        // Runs once from onCreate; each further call of this method would stack another divider
        // decoration on the list.
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(this, LinearLayoutManager.VERTICAL));
        // Hides the spinner that showList turned on in onCreate and reveals the finished list.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.agreement_webview);
        recyclerView = (RecyclerView) findViewById(R.id.agreements_recycler_view);

        termsUrl = String.format("https://%s%s", getString(R.string.app_mobile_domain), mainPath);
        policyUrl = String.format("https://%s%s", getString(R.string.app_mobile_domain), privacyPath);
        chatRulesUrl = String.format("https://%s%s", getString(R.string.app_mobile_domain), chatPath);
        paymentUrl = String.format("https://%s%s", getString(R.string.app_mobile_domain), payPath);
        photoRulesUrl = String.format("https://%s%s", getString(R.string.app_mobile_domain), photoPath);

        // setupToolbar must run before any click, because onRecyclerItemClick and onBackPressed
        // write titleView.
        setupToolbar();
        // Here showList only shows the spinner while the list is built; loadSettingsItems hides it
        // again.
        showList();
        initRecyclerView();
        loadSettingsItems();
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getTitleText());
        ViewCompat.setPaddingRelative(titleView, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // Turns on the up arrow, whose android.R.id.home event onOptionsItemSelected routes to
        // onBackPressed, so it acts like the back key.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        log("WebView is Destroyed");
    }


    @Override
    public void onBackPressed() {
        if (webMode) {
            // With page history, back steps within the document; with none left, the list is
            // restored. Since history is cleared after the first load, stepping back never reaches
            // another document.
            if (webView.canGoBack()) {
                log("WebView go back");
                webView.goBack();
            } else {
                titleView.setText(getString(R.string.settings_agreements));
                // Stopping the load and clearing webMode together keep a late onPageFinished from
                // putting the WebView over the list.
                webView.stopLoading();
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                webMode = false;
            }

        } else {

            // The WebView is destroyed only on this path, right before the activity finishes, so
            // no later load uses it.
            webView.destroy();
            finish();
        }
    }

    /**
     * Has an empty body, so every log call in this class has no effect.
     */
    void log(String message) {
        // Debug logging is turned off.
    }

    /**
     * Callback from the list adapter. showList hides both list and page and shows the spinner
     * until AppWebViewClient reports the page finished.
     */
    @Override
    public void onRecyclerItemClick(SettingsData item, int position) {
        showList();
        webMode = true;
        clearHistoryOnLoad = true;
        currentUrl = item.url;
        titleView.setText(item.title);
        configureWebView(webView);
        webView.loadUrl(currentUrl);
    }

    private void showList() {
        recyclerView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private class AppWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // isFinishing stops view updates once the activity is closing, and the webMode check
            // drops pages that finish after the user has gone back to the list.
            if (!isFinishing() && webMode) {
                showWebView();
                // Only the first finished page after a click clears the history, so later pages
                // inside the same document stay reachable with back.
                if (clearHistoryOnLoad) {
                    webView.clearHistory();
                    clearHistoryOnLoad = false;
                }
                webView.setVisibility(View.VISIBLE);
                log("Finish loading url = " + url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Crashlytics.log(Log.DEBUG, "CHECK", "onReceivedSslError, ask to proceed it");
            boolean sandbox = AppPreferences.getInstance().hasAdminApi();
            log("onReceivedSslError sandbox: " + sandbox);
            if (sandbox) {
                handler.proceed();
            } else {
                StringBuilder message = new StringBuilder();
                message.append(String.format("%s\n", getString(R.string.ssl_certificate_error_notification)));
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                    default:
                        message.append(getString(R.string.ssl_certificate_untrusted_notification));
                        break;
                    case SslError.SSL_EXPIRED:
                        message.append(getString(R.string.ssl_certificate_expired_notification));
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message.append(getString(R.string.ssl_certificate_idmismatch_notification));
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message.append(getString(R.string.ssl_certificate_notyetvalid_notification));
                        break;
                }
                message.append(String.format("\n%s", getString(R.string.ssl_certificate_accept_notification)));
                QuestionDialog questionDialog = QuestionDialog.newInstance();
                questionDialog.setMessage(message.toString());
                questionDialog.setPositiveButton(R.string.continue_operation, v -> handler.proceed());
                questionDialog.setNegativeButton(R.string.cancel, v -> handler.cancel());
                questionDialog.show(getSupportFragmentManager(), tag);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log("Loading url = " + url);
            return false;
        }
    }

    private class AppChromClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            log("web window is closed");
            finish();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            log("Receive JSAlert = " + message);
            return super.onJsAlert(view, url, message, result);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            log("Obtain permissions");
            request.grant(request.getResources());
        }
    }
}
