/*
 * Runs a web sign-in for a named service and returns an authorization code to the calling
 * fragment. onStart sends request 702 with the service and a mobile flag until a response arrives;
 * the response supplies auth_url and muid, muid is saved to AppPreferences, and the redirect_uri
 * query parameter of auth_url becomes the template for spotting the callback. VkWebViewClient
 * checks each navigation, and once a URL carries a non-empty code and matches the template's host
 * and path, handleRedirect sets the result and finishes.
 */
package ru.quavinia.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class AuthWebActivity extends Activity {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Parsed from the redirect_uri parameter of auth_url; shouldOverrideUrlLoading compares every
     * navigation against it.
     */
    private Uri redirectUri;
    /**
     * Set only after a successful response, so onStart repeats the request on each restart until
     * the auth page has been loaded once.
     */
    private boolean redirectReady;
    private String authUrl = "";
    private String service = "";

    /**
     * The fragment receives the result in its onActivityResult under requestCode; service is read
     * back in onCreate under the same extra key.
     */
    public static void start(Fragment fragment, String service, int requestCode) {
        Intent i = new Intent(fragment.getContext(), AuthWebActivity.class);
        Bundle b = new Bundle();
        b.putString("extra_auth_service", service);
        i.putExtras(b);
        fragment.startActivityForResult(i, requestCode);
    }

    public void requestAuthUrl(){
        Request request = new Request(702);
        request.put("service", service);
        request.put("mobile", true);
        try {
            MyLoveRequestManager.from(this).execute(request, new DefaultRequestListener(this, false) {
                @Override
                public void onRequestConnectionError(Request request, int statusCode) {
                    // A connection error shows a toast and finishes without setResult, so the
                    // caller receives RESULT_CANCELED with no data.
                    super.onRequestConnectionError(request, statusCode);
                    ToastHelper.show(AuthWebActivity.this.getApplicationContext(), R.string.error_connection_error);
                    AuthWebActivity.this.finish();
                }

                @Override
                public void onRequestFinished(Request request, Bundle responseData) {
                    super.onRequestFinished(request, responseData);

                    authUrl = responseData.getString("auth_url");
                    String muid = responseData.getString("muid");
                    AppPreferences.getInstance().setMuid(muid);
                    Uri authUri = Uri.parse(authUrl);
                    // Example: a redirect_uri with host H and path /cb gives a template that later
                    // matches any URL on host H, in any letter case, whose path contains /cb, such
                    // as /auth/cb.
                    redirectUri = Uri.parse(authUri.getQueryParameter("redirect_uri"));
                    redirectReady = true;

                    // Loading starts only after redirectUri is set, because
                    // shouldOverrideUrlLoading reads it for every navigation.
                    webView.loadUrl(authUrl);
                    webView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown by execute are only logged; the activity is not closed.
            LogUtils.logException(e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vk_auth);
        service = getIntent().getStringExtra("extra_auth_service");
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web);

        WebSettings webSettings = webView.getSettings();
        if(webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Clears the WebView cache, disk files included, before the first page so the sign-in page
        // is fetched again.
        webView.clearCache(true);
        webView.setWebViewClient(new VkWebViewClient());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!redirectReady) {
            requestAuthUrl();
        }
    }

    class VkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Crashlytics.log(Log.DEBUG, "AuthWebActivity", url);
            Uri redirectUrl = Uri.parse(url);
            // Both checks must pass: a non-empty code parameter and a host and path match with the
            // template; any other URL, including an error page without a code, loads normally.
            if (!TextUtils.isEmpty(redirectUrl.getQueryParameter("code")) && isRedirectMatch(redirectUri, redirectUrl)) {
                handleRedirect(redirectUrl);
            }
            // Returns the default false, so the WebView still begins loading the matched URL;
            // handleRedirect stops it before finishing.
            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean isRedirectMatch(Uri redirectTemplate, Uri redirect) {
            String host = redirect.getHost();
            String pathSegments = redirect.getPath();
            // Host comparison ignores case and the path only needs to contain the template path,
            // so /cb matches both /cb and /auth/cb/done.
            return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(redirectTemplate.getHost()) && !TextUtils.isEmpty(pathSegments) && pathSegments.contains(redirectTemplate.getPath());
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        private void handleRedirect(Uri redirect) {
            try {
                // A path containing error cancels with no data, even when a code was present.
                if (redirect.getPath().contains("error")) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                String code = redirect.getQueryParameter("code");
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent();
                String state = redirect.getQueryParameter("state");
                // state is passed back whenever present, with both OK and canceled results.
                if(!TextUtils.isEmpty(state)) {
                    intent.putExtra("state", state);
                }
                // Only a non-empty code gives RESULT_OK, and only then are code and service
                // attached.
                if(!TextUtils.isEmpty(code)) {
                    intent.putExtra("code", code);
                    intent.putExtra("service", service);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, intent);
                }
                webView.stopLoading();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
