/*
 * Shows the coin purchase page in a WebView under a toolbar titled with the buy-coins string.
 * newInstance stores an optional path in the arguments, onCreate reads it back, and onViewCreated
 * sets up the WebView, the JavaScript bridge and both clients before loading a re-auth URL built
 * from that path. Site links that DeeplinkProcessor accepts are kept out of the WebView.
 * Main-frame load errors finish the host activity with a network error toast. Back presses step
 * back through web history only from the pay info page. The host activity must implement
 * OnBackPressedListener, and onDestroy releases the WebView and the bridge.
 */
package ru.quavinia.android.ui.wallet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.ui.contest.JsMyLoveApp;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.DeeplinkProcessor;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.twentyfouropen.android.R;

public class PurchaseFragment extends Fragment {

    private static final String TAG = "PurchaseFragment";

    private static final String KEY_PATH = "path";

    private View progressView;
    private WebView webView;
    private Toolbar toolbar;
    private String path;
    /**
     * The attached context, cast in onAttach; the toolbar up button is forwarded to it.
     */
    private OnBackPressedListener backPressedListener;
    private JsMyLoveApp jsBridge;
    /**
     * URL of the latest page start, set in onPageStarted and read by the older error callback and
     * isOnPayInfoPage; null before the first page starts and again after onDestroy.
     */
    private String currentUrl = null;

    /**
     * Packs path into the arguments so it survives fragment re-creation; a null path is stored as
     * null and later passed unchanged to CookieUtil.buildCookieWithPath.
     */
    public static PurchaseFragment newInstance(@Nullable String path) {
        PurchaseFragment purchaseFragment = new PurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        purchaseFragment.setArguments(bundle);
        return purchaseFragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        progressView = view.findViewById(R.id.progress);
        webView = view.findViewById(R.id.webview);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException when the host context does not implement
        // OnBackPressedListener, so every host of this fragment must implement it.
        backPressedListener = (OnBackPressedListener) context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // JavaScript must be on for both the page scripts and the bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);

        // Appends the app's own agent token after the default WebView user agent, so requests
        // carry both.
        String ua = webView.getSettings().getUserAgentString() + " " + UserAgentUtils.getAppUserAgent();
        webView.getSettings().setUserAgentString(ua);
        // Overview mode together with a wide viewport scales a wide page to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Lets page scripts open windows; a page-initiated window close is handled by the chrome
        // client below.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // The bridge holds this fragment and is released in onDestroy, which also removes it under
        // the same name string used here.
        this.jsBridge = new JsMyLoveApp(this);
        webView.addJavascriptInterface(jsBridge, "myloveapp");

        webView.setWebViewClient(new WebViewClient() {

            // Returns true only when the host contains the site domain and
            // DeeplinkProcessor.handle returns true; handle runs as part of this check, and a true
            // result makes the caller stop the WebView from loading the URI.
            private boolean isSiteDeeplink(Uri uri) {
                String host = uri.getHost();
                return host != null
                        && host.contains("site.example")
                        && DeeplinkProcessor.getInstance().handle(getContext(), false, uri);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: " + url);
                // Runs after every finished load, failed ones included, so the spinner never stays
                // up once loading ends.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded before the page loads so that an error for this same URL, reported
                // through the older callback, can be recognised as a main-page failure.
                currentUrl = url;
                Log.d(TAG, "onPageStarted: " + url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError: " + failingUrl);
                // Older callback: only a failure of the page last started closes the screen;
                // failures of other resources are only logged.
                if (failingUrl.equals(currentUrl)) {
                    if (getActivity() != null) {
                        getActivity().finish();
                        ToastHelper.showErrorResId(getContext(), R.string.error_network_connection);
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError: " + request.getUrl());
                // Only main-frame failures close the screen; subresource errors are only logged.
                // getActivity is null once the fragment is detached, and then nothing more
                // happens.
                if (request.isForMainFrame()) {
                    if (getActivity() != null) {
                        getActivity().finish();
                        ToastHelper.showErrorResId(getContext(), R.string.error_network_connection);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AppPreferences appPreferences = AppPreferences.getInstance();
                if (appPreferences.hasAdminApi()) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A handled site deeplink consumes the navigation; any other URL falls through to
                // default WebView handling.
                if (isSiteDeeplink(request.getUrl())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With a null URL, returning false leaves the navigation to the WebView.
                if (url == null) {
                    return false;
                }
                if (isSiteDeeplink(Uri.parse(url))) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }


        });

        // A page calling window.close finishes the whole host activity, not just this page.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView view) {
                super.onCloseWindow(view);
                getActivity().finish();
            }
        });

        // Both headers carry the current language; headers passed to loadUrl go only with this
        // first request, not with later navigations.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", LangHelper.getCurrentLanguage());
        headers.put("X-Client-Device-Language", LangHelper.getCurrentLanguage());
        // path must already be set by onCreate, which runs before onViewCreated.
        webView.loadUrl(buildReauthUrl(path), headers);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bridge and clients are detached before destroy so no callback reaches this fragment
        // afterwards; the fields are nulled only after the WebView is destroyed.
        webView.removeJavascriptInterface("myloveapp");
        webView.clearHistory();
        webView.clearCache(true);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();

        // With the WebView nulled, handleBackPress returns false from here on.
        webView = null;
        backPressedListener = null;
        jsBridge.release();
        jsBridge = null;
        currentUrl = null;
    }

    /**
     * Formats base + "/system/reauth/?" + cookie query; for base B and query q the result is
     * B/system/reauth/?q, so a base ending in a slash gives a double slash.
     */
    private String buildReauthUrl(String path) {
        // With the admin settings (the stand-in back end) the page comes from its web URL.
        String adminWebUrl = AppPreferences.getInstance().getAdminWebUrl();
        String base = adminWebUrl != null ? adminWebUrl : "https://m.site.example";
        return String.format("%s/system/reauth/?%s", base, CookieUtil.buildCookieWithPath(path));
    }

    /**
     * Both casts need an AppCompatActivity host. Up clicks on this toolbar reach
     * onOptionsItemSelected only because onCreate calls setHasOptionsMenu.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.buy_coins);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Relative end padding keeps the title clear of the end edge in both left-to-right and
        // right-to-left layouts.
        ViewCompat.setPaddingRelative(title, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar up arrow; the host listener decides what back means.
        if (item.getItemId() == android.R.id.home) {
            backPressedListener.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onOptionsItemSelected, so the up arrow would do
        // nothing here.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Requires creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        path = bundle.getString(KEY_PATH);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the fragment; onResume below resumes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Returns true when it consumed the press by going back in web history, which happens only on
     * the pay info page with history behind it; otherwise false, so the caller handles back
     * itself.
     */
    public boolean handleBackPress() {
        if (webView != null && isOnPayInfoPage()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * False when no page has started, when there is no history to go back to, or when the host is
     * not on the site domain.
     */
    private boolean isOnPayInfoPage() {
        if (TextUtils.isEmpty(currentUrl) || !webView.canGoBack()) {
            return false;
        }
        Uri uri = Uri.parse(currentUrl);
        String host = uri.getHost();
        if (host != null && host.contains("site.example")) {
            // Needs an exact path match, trailing slash included: a path of /pay/info/ matches,
            // while /pay/info or /pay/info/x does not.
            return "/pay/info/".equals(uri.getPath());
        }
        return false;
    }

    /**
     * Implemented by the host activity; invoked once for each toolbar up click.
     */
    public interface OnBackPressedListener {

        void onBackPressed();
    }
}
