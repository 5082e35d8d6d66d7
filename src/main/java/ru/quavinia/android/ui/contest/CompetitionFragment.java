/*
 * Shows a competition page in a ScrollableWebView with JavaScript, an extended user agent, a
 * script bridge and pull-to-refresh. onCreateView reads the title, URL and login from the
 * arguments, records a one-segment URL path as the competition name in AppPreferences, configures
 * the view and first loads a reauth URL whose query comes from CookieUtil. Link clicks are split:
 * outside URLs go to an ACTION_VIEW intent, paths starting with "g" and the competition's own path
 * load in place, and any other one-segment path opens the cash screen or a user profile. Back
 * steps through the WebView history before finishing the activity.
 */
package ru.quavinia.android.ui.contest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.quavinia.android.views.ScrollableWebView;
import ru.twentyfouropen.android.R;

public class CompetitionFragment extends ProgressFragment implements CompetitionActivity.OnBackPressedListener {

    /**
     * Created in onCreateView; onBackPressed and the refresh listener both use it.
     */
    ScrollableWebView webView;
    SwipeRefreshLayout swipeRefreshLayout;
    private AppPreferences preferences;
    private String sourceUrl;
    /**
     * Set from a one-segment source path and read back from AppPreferences in onResume; a link
     * whose single segment matches it, ignoring case, loads inside the WebView.
     */
    private String competitionName;
    private String competitionTitle;
    /**
     * When non-empty it is put in front of the source path for the reauth cookie.
     */
    private String userLogin;
    private String tag = CompetitionFragment.class.getSimpleName();

    /**
     * Example: login "u1" and source "/cup" give the cookie path "/u1/cup", while an empty login
     * keeps "/cup"; the result is the site, then "/system/reauth/?", then the cookie string.
     */
    private String buildReauthUrl() {
        String cookie = CookieUtil.buildCookieWithPath(TextUtils.isEmpty(userLogin) ? sourceUrl : String.format("/%s%s", userLogin, sourceUrl));
        // With the admin settings the page comes from the admin web URL, as the app's other pages do.
        String site = preferences.getAdminWebUrl() != null ? preferences.getAdminWebUrl() : "https://" + preferences.getSiteHost();
        return String.format("%s/system/reauth/?%s", site, cookie);
    }

    /**
     * The page starts without the action bar; a pull-to-refresh shows it again and the next scroll
     * hides it.
     */
    private void hideActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    /**
     * The keys match those CompetitionActivity reads from its intent and onCreateView reads back
     * from the arguments.
     */
    public static CompetitionFragment newInstance(String title, String url, String userLogin) {
        Bundle args = new Bundle();
        args.putString("competition_title", title);
        args.putString("source_url", url);
        args.putString("user_login", userLogin);
        CompetitionFragment fragment = new CompetitionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getProgressViewId() {
        return R.id.progress;
    }

    @Override
    protected int getErrorViewId() {
        return 0;
    }

    /**
     * Must run before the WebView lookup in onCreateView, because the WebView is found inside
     * swipeRefreshLayout.
     */
    private void initSwipeRefresh(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (getActivity() instanceof AppCompatActivity) {
                            AppCompatActivity activity = (AppCompatActivity) getActivity();
                            if (!activity.getSupportActionBar().isShowing()) {
                                activity.getSupportActionBar().show();
                            }
                        }
                        // The spinner is turned off again in onPageFinished once the reload ends.
                        swipeRefreshLayout.setRefreshing(true);
                        webView.reload();
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition, container, false);

        if (getArguments() != null) {
            sourceUrl = getArguments().getString("source_url");
            competitionTitle = getArguments().getString("competition_title");
            userLogin = getArguments().getString("user_login");
            // Example: "/cup" has one segment, so "cup" becomes the competition name; "/u1/cup"
            // has two and leaves both the field and the stored value unchanged.
            List<String> segments = Uri.parse(sourceUrl).getPathSegments();
            if (segments.size() == 1) {
                competitionName = segments.get(0);
                // onResume replaces the field with the stored value, so storing it here keeps the
                // two in step for this page.
                AppPreferences.getInstance().setCompetitionName(competitionName);
            }
        } else {
            // Without arguments only a toast is shown; the rest of the view is still set up.
            ToastHelper.showError(getActivity(), "Ошибка при загрузке страницы, попробуйте позже");
        }
        hideActionBar();
        // The progress view stays until onPageFinished calls hideProgress.
        showProgress();
        initSwipeRefresh(view);

        webView = swipeRefreshLayout.findViewById(R.id.web_content_panel);
        webView.getSettings().setJavaScriptEnabled(true);
        // Appends the app's user-agent part to the WebView default instead of replacing it.
        String ua = webView.getSettings().getUserAgentString() + " " + UserAgentUtils.getAppUserAgent();
        webView.getSettings().setUserAgentString(ua);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // From API 17 only methods marked @JavascriptInterface are reachable from page scripts,
        // under the name "myloveapp".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JsMyLoveApp(this), "myloveapp");
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                Uri uri = Uri.parse(urlString);
                if (!CompetitionActivity.isInternalUrl(uri)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                    return true;
                }

                List<String> segments = uri.getPathSegments();
                if (isGroupSegment(segments)) {
                    return false;
                }
                // equalsIgnoreCase returns false for a null name, so with no name stored every
                // one-segment path is handled as a user link.
                if (segments.size() == 1 && !segments.get(0).equalsIgnoreCase(competitionName)) {
                    String username = segments.get(0);
                    if (username.equalsIgnoreCase("cash")) {
                        CashActivity.start(CompetitionFragment.this);
                    } else {
                        NavigationUtils.openProfileFromSource(getActivity(), username, NavigationSource.contest);
                    }
                    // The current page is reloaded while the other screen opens, and true keeps
                    // the clicked URL from loading here.
                    view.reload();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends both the pull-to-refresh spinner and the first-load progress view.
                swipeRefreshLayout.setRefreshing(false);
                logMessage("Finish loading url = " + url);
                hideProgress();
            }

            // Case-sensitive, unlike the name check: "/G/x" is not a group path, and an empty path
            // is not one either.
            private boolean isGroupSegment(List<String> segments) {
                if (segments.size() > 0) {
                    return segments.get(0).equals("g");
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        webView.setWebChromeClient(
                new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        logMessage("web window is closed");
                        getActivity().finish();
                    }
                }
        );

        // Any scroll hides the action bar, so it stays visible only from a refresh until the next
        // scroll.
        webView.setOnScrollChangedCallback(
                (left, top) -> {
                    if (getActivity() instanceof AppCompatActivity) {
                        AppCompatActivity activity = (AppCompatActivity) getActivity();
                        if (activity.getSupportActionBar().isShowing()) {
                            activity.getSupportActionBar().hide();
                        }
                    }
                }
        );

        // Both headers carry the current language and are attached to the first loadUrl request.
        Map<String, String> additionalHttpHeaders = new HashMap<>();
        additionalHttpHeaders.put("Accept-Language", LangHelper.getCurrentLanguage());
        additionalHttpHeaders.put("X-Client-Device-Language", LangHelper.getCurrentLanguage());

        String reauthUrl = buildReauthUrl();
        // The first load goes through the reauth URL, not straight to sourceUrl.
        webView.loadUrl(reauthUrl, additionalHttpHeaders);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Locks the host to portrait again as the fragment goes away.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView, which reads it through buildReauthUrl; the fragment
        // lifecycle runs onCreate first.
        preferences = AppPreferences.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Logs at ERROR level to Crashlytics under the class name tag.
     */
    void logMessage(String msg) {
        Crashlytics.log(Log.ERROR, tag, msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads back the shared name, which another instance's onCreateView may have replaced;
        // link routing then uses that value.
        competitionName = AppPreferences.getInstance().getCompetitionName();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only with no page behind does it finish the
        // activity, which CompetitionActivity calls in place of its default back handling.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().finish();
        }

    }

}
