/*
 * Shows the terms of use or the privacy policy in a WebView under a toolbar. start or createIntent
 * passes a mode extra, and onCreate picks the title and URL from it, configures the WebView and
 * loads the page. A WebViewClient keeps followed links inside the view and shows the progress bar
 * while they load. It hides the bar and logs the URL whenever a page finishes.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.crashlytics.android.Crashlytics;

import ru.twentyfouropen.android.R;

/**
 * Условия использования сервиса
 */

public class TermOfUseActivity extends AppCompatActivity {

    /**
     * Sets four padding sizes on the view. The first is 0 in titleMode and base_56dp otherwise,
     * the third is base_16dp in noUserMode and base_72dp otherwise, and the rest are 0. For the
     * title call in onCreate with (true, false), this gives 0 and base_72dp.
     */
    private static void setPaddingForMode(View view, boolean titleMode, boolean noUserMode) {
        ViewCompat.setPaddingRelative(
                view,
                titleMode ? 0 : view.getResources().getDimensionPixelSize(R.dimen.base_56dp),
                0,
                view.getResources().getDimensionPixelSize(noUserMode ? R.dimen.base_16dp : R.dimen.base_72dp),
                0);
    }

    private ProgressBar progressBar;

    /**
     * Tag for the log entries, taken from the class's simple name.
     */
    private String tag = TermOfUseActivity.class.getSimpleName();

    public static Intent createIntent(Context context, int mode)
    {
        Intent intent = new Intent(context, TermOfUseActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    public static void start(Context context, int mode)
    {
        context.startActivity(createIntent(context, mode));
    }

    void logMessage(String message) {
        // Each message is sent to Crashlytics at error level with a fixed prefix.
        Crashlytics.log(Log.ERROR, tag, "Acme Terms of Use: " + message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_term_of_use);

        Intent activeIntent = getIntent();
        // Mode 1, which is also the default when the extra is missing, shows the terms. Any other
        // value shows the privacy policy.
        int mode = activeIntent.getIntExtra("mode", 1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        String url;
        TextView titleText = findViewById(R.id.toolbar_title);
        setPaddingForMode(titleText, true, false);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        if (mode == 1) {
            titleText.setText(R.string.title_activity_term_of_use);
            url = getString(R.string.term_of_use_string);
        } else {
            titleText.setText(R.string.settings_agreements_policy);
            url = getString(R.string.privacy_policy_url);
        }


        final WebView term = (WebView) findViewById(R.id.term_of_use);
        WebSettings settings = term.getSettings();
        settings.setJavaScriptEnabled(true);
        // Text autosizing is only requested on API 19 and later, where that layout algorithm
        // exists.
        if (android.os.Build.VERSION.SDK_INT >= 19)
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        term.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)  {
                logMessage("Finish loading url = " + url);
                // This hides the bar after the first load and after each link followed through
                // shouldOverrideUrlLoading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true keeps the system
                // from handling it. The bar shows until onPageFinished hides it again.
                view.loadUrl(url);
                progressBar.setVisibility(View.VISIBLE);
                return true;
            }
        });

        term.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen, just like back.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
