/*
 * Hosts the mobile site in a full-screen WebView and connects its pages to native billing, push
 * tokens, location, file picking and deep links. URL decisions go through getUrlAction, which
 * matches cached server patterns (refreshed in onStart) to load a link in the WebView, ignore it
 * or hand it to another app. Page requests arrive through the JsLoveApp listener and usually only
 * store a callback id in a pending* field. The answer comes later, from a view model observer,
 * onActivityResult or onRequestPermissionsResult, and is sent back as JavaScript through
 * runScript. Page load errors set pageLoadError, which decides between the page and the error
 * layout when a page finishes.
 */
package ru.quavinia.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.UrlPatterns;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.UrlPattern;
import ru.twentyfouropen.android.R;

/**
 * Single activity that owns the WebView, its two clients and the native side of the page's
 * JavaScript bridge, including the pending-callback fields and load-error state they share.
 */
public class AppWebActivity extends AppCompatActivity implements AppInterface {
    private static final String TAG = "AppWebActivity";

    /**
     * Request codes that tell onActivityResult and onRequestPermissionsResult which flow a result
     * belongs to; each value must stay distinct.
     */
    private static final int REQUEST_INPUT_FILE = 1;
    private static final int REQUEST_ANDROID_NOTIFICATION = 2;
    private static final int REQUEST_ANDROID_LOCATION_SETTINGS = 3;
    private static final int REQUEST_ANDROID_WRITE_STORAGE = 4;
    private static final int REQUEST_ANDROID_LOCATION_PERMISSION = 5;

    private WebView webView;
    private ProgressBar progressBar;
    private View errorLayout;
    private View errorView;
    private ProgressDialog progressDialog;

    /**
     * Created together with the activity and installed in setupWebView, so the file-chooser
     * callbacks it stores live as long as the activity.
     */
    private WebChromeClient chromeClient = new AppChromeClient();
    /**
     * Handler on the main thread, shared by the delayed progress bar and the five-second
     * payment-dialog timeouts.
     */
    private Handler handler = new Handler();
    private AppPreferences preferences;
    /**
     * Starts empty and is replaced in onCreate with the stored patterns; an empty list makes every
     * URL open in the WebView.
     */
    private List<UrlPattern> urlPatterns = new ArrayList<>();

    private BroadcastReceiver connectivityReceiver;
    private FusedLocationProviderClient locationClient;

    /**
     * Upload callback used by the older openFileChooser path; it is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> fileUploadCallback;
    /**
     * Upload callback from onShowFileChooser; it must get exactly one onReceiveValue call, even
     * null, before the page can open another chooser.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * "file:" URI of the camera output file, returned to the page when the camera result comes
     * back with no data of its own.
     */
    private String photoPath;
    /**
     * Each pending field keeps the id of the page request waiting for a native result; a newer
     * request of the same kind overwrites it.
     */
    private String pendingSkuCallback;
    private String pendingNotificationCallback;
    private String pendingSettingsCallback;
    private String pendingPermissionCallback;
    private String pendingLocationCallback;

    /**
     * Set while a purchase is being processed and cleared on each final billing status and
     * whenever the payment dialog is hidden.
     */
    private boolean purchaseInProgress;
    private String pendingPurchaseCallback;
    private String pendingInvoiceCallback;

    /**
     * True once the current main-frame load has failed; reset in onPageStarted and read in
     * onPageFinished, onPageCommitVisible and setProgressVisible.
     */
    private boolean pageLoadError = false;
    /**
     * Last known connectivity; it starts false, so the first broadcast that reports a connection
     * still sends an online event to the page.
     */
    private boolean online = false;
    private BillingViewModel billingViewModel;
    /**
     * Filled by the SKU details observer and read by buyProduct, so a product must have been
     * loaded through loadSkus before it can be bought.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private Gson gson = new Gson();
    /**
     * Static, so the WebView package version set in onCreate is still there for buildRequestParams
     * when error reports are built.
     */
    private static String webViewVersion;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_web_view);
        // The version goes to Crashlytics as a custom key, so crash reports can be grouped by
        // WebView version.
        webViewVersion = WebViewHelper.INSTANCE.getWebViewVersion(getPackageManager());
        if (webViewVersion != null) {
            Crashlytics.setString("web_view_ver", webViewVersion);
        }
        // Forwards only real changes: repeated broadcasts with the same state send nothing to the
        // page. The receiver is registered in onResume and removed in onPause.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean onlineResult = ConnectionUtil.isOnline(context);
                if (onlineResult != online) {
                    online = onlineResult;
                    sendConnectionEvent(online);
                }
            }
        };
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        preferences = AppPreferences.getInstance();
        urlPatterns = preferences.getUrlPatterns();

        progressBar = findViewById(R.id.progress);
        errorLayout = findViewById(R.id.error_layout);
        errorView = findViewById(R.id.error);

        webView = (WebView) findViewById(R.id.webview);
        setupWebView();
        // The first run loads the reauth URL with the stored cookie string; once onPageFinished
        // sees the auth cookies it marks the web part initialized, and later launches load the
        // base URL directly.
        if (preferences.isWebInit()) {
            webView.loadUrl(getBaseUrl());
        } else {
            webView.loadUrl(buildReauthUrl());
        }
        // Tapping the error view reloads the page; onPageStarted then clears pageLoadError again.
        errorView.setOnClickListener(v -> webView.reload());
        if (getResources().getBoolean(R.bool.only_portrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        billingViewModel = ViewModelProviders.of(this,
                Injection.createBillingViewModelFactory(this)).get(BillingViewModel.class);
        // Each delivered list is added to the lookup map used by buyProduct and sent as one JSON
        // result to the page's last loadSkus request.
        billingViewModel.getSkuDetails().observe(this, skuDetailsList -> {
            if (skuDetailsList != null) {
                ResponseSkus skus = new ResponseSkus();
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    skus.addSku(skuDetails);
                }
                if (!TextUtils.isEmpty(pendingSkuCallback)) {
                    sendRequestResult(pendingSkuCallback, skus);
                }
            }
        });
        // PROCESSING shows the blocking payment dialog. SUCCESS hides it, shows a toast and
        // answers the pending consume request with an empty object. The error statuses hide the
        // dialog and clear the in-progress flag; USER_CANCELED only clears the flag and logs the
        // message.
        billingViewModel.getStatus().observe(this, billingStatus -> {
            if (billingStatus == null) return;
            Log.d(TAG, "onActivityCreated: " + billingStatus.getStatus() + " " +
                    billingStatus.getMessage());
            switch (billingStatus.getStatus()) {
                case READY:
                    break;
                case PROCESSING:
                    purchaseInProgress = true;
                    showPaymentDialog();
                    break;
                case SUCCESS:
                    hidePaymentDialog();
                    onPurchaseResult(billingStatus.getPurchase());
                    sendResult(pendingInvoiceCallback, new HashMap<String, String>());
                    break;
                case USER_CANCELED:
                    purchaseInProgress = false;
                    String message = billingStatus.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        ServerLogger.logError(String.format(
                                "Error purchasing. Result failed: %s",
                                message));
                    }
                    break;
                case ERROR:
                    purchaseInProgress = false;
                    hidePaymentDialog();
                    break;
                case NETWORK_ERROR:
                    purchaseInProgress = false;
                    hidePaymentDialog();
                    ToastHelper.showErrorResId(this,
                            R.string.purchase_process_network_error);
                    break;
                default:
                    purchaseInProgress = false;
            }
        });
        // The pair carries an invoice id and the purchase; they go back to the page only if a
        // buyProduct request is still waiting.
        billingViewModel.getPurchases().observe(this, billingViewPagerPair -> {
            Log.d(TAG, "newInvoice: " + billingViewPagerPair
                    + " callback: " + pendingPurchaseCallback);
            if (pendingPurchaseCallback != null) {
                Purchase purchase = billingViewPagerPair.getSecond();
                sendNewInvoice(pendingPurchaseCallback, billingViewPagerPair.getFirst(),
                        purchase);
            }
        });
        // Each update is reported to the page as an unprocessed_payment event, whether or not the
        // page asked for it.
        billingViewModel.getPurchaseUpdates().observe(this, stringPurchasePair -> {
            Log.d(TAG, "unprocessedPayments: " + stringPurchasePair);
            Purchase purchase = stringPurchasePair.getSecond();
            sendUnprocessedPayment(stringPurchasePair.getFirst(), stringPurchasePair.getSecond());
        });
        // Sends the location from the pair together with fresh permission and settings state to
        // the last requestLocation id. locationPermission is true only when neither fine nor
        // coarse location is granted, so it is inverted before sending.
        billingViewModel.getGpsLocation().observe(this, pair -> {
            if (pair != null && pair.second != null) {
                boolean locationPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED;
                boolean shouldShowRequestPermission = PermissionUtils
                        .shouldShowRationale(this,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                boolean settingsEnabled = AndroidUtils.isLocationEnabled(this);
                sendPermissionResult(pendingLocationCallback,
                        pair.second,
                        !locationPermission,
                        shouldShowRequestPermission,
                        settingsEnabled);
            }
        });
        // Launch extras (scheme, domain, uri) take priority; the intent's data URI is handled as a
        // deep link only when those extras are missing or not a WebView URL.
        if (!handleIntentUri(getIntent(), true)) {
            handleDeepLink(getIntent());
        }
    }

    /**
     * Chrome client that handles new-window requests, file choosers and permission callbacks, and
     * reports to the activity's fields and methods.
     */
    class AppChromeClient extends WebChromeClient {
        private final String logTag = WebChromeClient.class.getName();

        /**
         * Receives the asynchronous result of requestFocusNodeHref on the main looper and passes
         * the link's "url" to handleBlankUrl with the saved view and hit type.
         */
        class InnerHandler extends Handler {
            WebView view;
            int type;

            public InnerHandler(Looper looper, WebView view, int type) {
                super(looper);
                this.view = view;
                this.type = type;
            }

            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                String url = (String) data.get("url");
                handleBlankUrl(view, url, type);
            }
        }

        /**
         * Handles links that ask for a new window. getUrlAction is called with "blank", so only
         * patterns targeted at "*" or "blank" apply. Native URLs go to any app that can view them;
         * a snackbar appears when none can.
         */
        private void handleBlankUrl(WebView view, String url, int type) {
            if (url == null) return;
            String action = getUrlAction(url, "blank");
            switch (action) {
                case "webview":
                    webView.loadUrl(url);
                case "ignore":
                    break;
                case "native":
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        ServerLogger.log(Log.INFO, logTag,
                                "Native URI (_blank type=" + type + ") " + url);
                    } catch (ActivityNotFoundException exp) {
                        ServerLogger.log(Log.WARN, logTag, exp.getMessage());
                        Snackbar.make(view, R.string.message_app_not_found,
                                Snackbar.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        /**
         * For an image inside a link the hit test gives the image source, so the link's own href
         * is fetched asynchronously into a Message. Returning false means no new WebView is ever
         * created; the URL is handled in place instead.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            WebView.HitTestResult result = view.getHitTestResult();
            int type = result.getType();
            if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Handler handler = new InnerHandler(Looper.getMainLooper(), view, type);
                Message msg = handler.obtainMessage();
                view.requestFocusNodeHref(msg);
            } else {
                handleBlankUrl(view, result.getExtra(), type);
            }
            return false;
        }

        /**
         * With storage permission granted, any earlier callback is answered with null first, the
         * new one is stored and the chooser opens. Without permission the system prompt or
         * rationale is shown and false is returned, so the page's input gets nothing and the user
         * must try again.
         */
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath,
                                         FileChooserParams fileChooserParams) {
            logError(logTag, "onShowFileChooser");
            if (ContextCompat.checkSelfPermission(AppWebActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePath;
                launchFileChooser();
                return true;
            }
            requestStoragePermission();
            return false;
        }

        /**
         * These callbacks only log; the call to super leaves the request unanswered.
         */
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            super.onPermissionRequest(request);
            logError(logTag, "onPermissionRequest");
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
            logError(logTag, "onPermissionRequestCanceled");
        }

        /**
         * When a rationale is due, a snackbar that stays until dismissed explains the need and
         * asks for permission only when OK is tapped; otherwise the system dialog opens at once.
         */
        private void requestStoragePermission() {
            if (ActivityCompat.shouldShowRequestPermissionRationale(AppWebActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar snackbar =
                        Snackbar.make(webView, R.string.need_access_photos,
                                Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.ok,
                        v -> ActivityCompat.requestPermissions(AppWebActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_ANDROID_WRITE_STORAGE));
                snackbar.show();
            } else {
                ActivityCompat.requestPermissions(AppWebActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_ANDROID_WRITE_STORAGE);
            }
        }

        /**
         * Creates an empty unique .jpg named from the current time (pattern yyyyMMdd_HHmmss) plus
         * a random suffix in the public Pictures directory, creating the directory if needed.
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageName = "img_" + time + "_";
            File rootDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            logError(logTag, rootDir.getAbsolutePath());
            if (!rootDir.exists()) {
                boolean create = rootDir.mkdir();
                logError(logTag, "Create dir: " + create);
            }
            return File.createTempFile(imageName, ".jpg", rootDir);
        }

        /**
         * Builds a chooser whose main choice is any openable file of any type, with a camera
         * capture offered as an extra option. The camera option is dropped when no app can capture
         * or the output file cannot be created, leaving only the file picker.
         */
        private void launchFileChooser() {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    captureIntent.putExtra("PhotoPath", photoPath);
                } catch (Exception exp) {
                    logError(logTag, "Unable to create Image File");
                    Crashlytics.logException(exp);
                }
                if (photoFile != null) {
                    // photoPath keeps the "file:" form, so onActivityResult can parse it straight
                    // into the Uri passed to the page.
                    photoPath = "file:" + photoFile.getAbsolutePath();
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    captureIntent = null;
                }
            }
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("*/*");
            Intent[] intentArray = captureIntent != null
                    ? new Intent[]{captureIntent}
                    : new Intent[0];
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE,
                    getString(R.string.image_chooser));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intentArray);
            startActivityForResult(chooserIntent, REQUEST_INPUT_FILE);
        }

        /**
         * Older WebView entry points for file input; all three ignore the accept type and capture
         * hints and open the same generic chooser.
         */
        @Deprecated
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            logError(logTag, "openFileChooser 1");
            openChooser(uploadMsg);
        }

        @Deprecated
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            logError(logTag, "openFileChooser 2");
            openChooser(uploadMsg);
        }

        @Deprecated
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            logError(logTag, "openFileChooser 3");
            openChooser(uploadMsg);
        }

        /**
         * Stores the single-Uri callback answered by the pre-Lollipop branch of onActivityResult;
         * no permission check or camera option is used here.
         */
        void openChooser(ValueCallback<Uri> uploadMsg) {
            fileUploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i,
                    getString(R.string.image_chooser)), REQUEST_INPUT_FILE);
        }
    }

    /**
     * Returns the type of the first pattern, in list order, whose target is "*" or the given
     * target and whose regex is found anywhere in the URL. No patterns at all gives "webview";
     * patterns with no match give "". Example: with exclude "self" and a "*" pattern "^tel:" of
     * type "native", "tel:123" returns "native", while a pattern targeted at "blank" is skipped.
     */
    private String getUrlAction(String url, String exclude) {
        if (urlPatterns.isEmpty()) {
            return "webview";
        }
        List<String> targets = new ArrayList<>();
        targets.add("*");
        targets.add(exclude);

        for (UrlPattern pattern : urlPatterns) {
            if (!targets.contains(pattern.getTarget())) continue;
            // Each regex is compiled again on every call.
            Pattern p = Pattern.compile(pattern.getPattern());
            Matcher m = p.matcher(url);
            if (m.find()) {
                return pattern.getType();
            }
        }
        return "";
    }

    /**
     * Builds the context map for server error logs: the URL, the WebView version when known and
     * the Referer header when present.
     */
    private Map<String, String> buildRequestParams(String url, WebResourceRequest request) {
        Map<String, String> result = new HashMap<>();
        result.put("url", url);
        if (webViewVersion != null) {
            result.put("WebView", webViewVersion);
        }
        // A null request, as passed by the older onReceivedError, throws here and is caught, so
        // the map then holds only the URL and version.
        try {
            String referer = request.getRequestHeaders().get("Referer");
            if (referer != null) {
                result.put("referer", referer);
            }
        } catch (Exception exp) {
            //Nothing todo
        }
        return result;
    }

    /**
     * Delivers a push notification to the page as a "push" event; JsonPrimitive quotes the event
     * name, giving a call like sendEvent("push",{"url":...,"text":...}).
     */
    private void sendPushEvent(Uri uri, String text) {
        JSONObject jsonObject = new JSONObject(new HashMap<String, String>() {{
            put("url", uri.toString());
            put("text", text);
        }});
        runScript(String.format("loveapp.sendEvent(%s,%s);", new JsonPrimitive("push"),
                        jsonObject),
                s -> Log.d(TAG, "receivedPush: " + s));
    }

    /**
     * Called on a successful purchase status: shows the payment-ready toast, clears the
     * in-progress flag and logs analytics when a purchase object is present.
     */
    private void onPurchaseResult(Purchase purchase) {
        ToastHelper.showSuccess(AppWebActivity.this, getResources()
                .getString(R.string.payment_ready));
        purchaseInProgress = false;
        if (purchase != null) {
            AnalyticsUtils.logPurchase(purchase);
        }
    }

    /**
     * Runs JavaScript in the page: on KitKat and above through evaluateJavascript, whose callback
     * gets the result as a JSON string; below that through a javascript: URL, where the callback
     * is never called.
     */
    private void runScript(String script, ValueCallback<String> callback) {
        try {
            Log.d(TAG, "requestScript: " + script);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, callback);
            } else {
                webView.loadUrl("javascript:" + script);
            }
        } catch (Exception exp) {
            ServerLogger.log(Log.ERROR, TAG, "requestScript: " +
                    exp.getMessage());
        }
    }

    /**
     * Reports a purchase to the page as an unprocessed_payment event. The payment dialog is hidden
     * when the page's script returns a non-null value, or after five seconds otherwise.
     */
    private void sendUnprocessedPayment(final String invoiceId, final Purchase purchase) {
        JSONObject jsonObject = new JSONObject(new HashMap<String, String>() {{
            put("invoice_id", invoiceId);
            put("receipt_data", purchase.getOriginalJson());
            put("receipt_sign", purchase.getSignature());
        }});
        final Runnable timeoutHandler = () -> hidePaymentDialog();
        handler.postDelayed(timeoutHandler, 5 * 1000);
        runScript(String.format("loveapp.sendEvent(%s,%s);",
                new JsonPrimitive("unprocessed_payment"),
                jsonObject),
                s -> {
                    // evaluateJavascript reports a null or undefined result as the string "null";
                    // the timeout then stays scheduled and hides the dialog after five seconds.
                    if ("null".equals(s)) {
                        return;
                    }
                    handler.removeCallbacks(timeoutHandler);
                    timeoutHandler.run();
                });
    }

    /**
     * The id is put into the script as written, not quoted, so it must already be a valid
     * JavaScript value such as a number; the payload is serialized with Gson.
     */
    private void sendRequestResult(String id, Object ob) {
        runScript(String.format("loveapp.requestResult(%s,%s);", id, gson.toJson(ob)),
                s -> Log.d(TAG, "requestResult: " + s));
    }

    /**
     * Answers a buyProduct request with the invoice id and the receipt JSON and signature, using
     * the same five-second dialog timeout as sendUnprocessedPayment.
     */
    private void sendNewInvoice(String callback, final String invoiceId, final Purchase purchase) {
        JSONObject jsonObject = new JSONObject(new HashMap<String, String>() {{
            put("invoice_id", invoiceId);
            put("receipt_data", purchase.getOriginalJson());
            put("receipt_sign", purchase.getSignature());
        }});
        final Runnable timeoutHandler = () -> hidePaymentDialog();
        handler.postDelayed(timeoutHandler, 5 * 1000);
        runScript(String.format("loveapp.requestResult(%s,%s);",
                callback,
                jsonObject),
                s -> {
                    if ("null".equals(s)) {
                        return;
                    }
                    handler.removeCallbacks(timeoutHandler);
                    timeoutHandler.run();
                });
    }

    /**
     * Sends a "connection" event with a boolean is_online field whenever the receiver sees
     * connectivity change.
     */
    private void sendConnectionEvent(boolean online) {
        JSONObject jsonObject = new JSONObject(new HashMap<String, Object>() {{
            put("is_online", online);
        }});
        runScript(String.format("loveapp.sendEvent(%s,%s);",
                new JsonPrimitive("connection"),
                jsonObject),
                s -> Log.d(TAG, "receivedOnline: " + s));
    }

    private boolean handleIntentUri(Intent intent, boolean loadInWebView) {
        if (intent == null) return false;
        String scheme = intent.getStringExtra("scheme");
        String domain = intent.getStringExtra("domain");
        String uriString = intent.getStringExtra("uri");
        if (TextUtils.isEmpty(scheme)
                || TextUtils.isEmpty(domain)
                || TextUtils.isEmpty(uriString)) {
            return false;
        }
        uriString = scheme + "://" + domain + uriString;
        Uri uri = Uri.parse(uriString);
        if (loadInWebView) {
            if (!isWebViewUrl(uri.toString())) {
                return false;
            }
            webView.loadUrl(uri.toString());
            return true;
        } else {
            String text = intent.getStringExtra("text");
            if (uri != null && !TextUtils.isEmpty(text)) {
                sendPushEvent(uri, text);
                return true;
            }
        }
        return false;
    }

    /**
     * True only with the admin API turned on, when the host equals the base URL's host (ignoring
     * case), equals the site host, or ends with "." plus the site host. With site host "a.test",
     * "m.a.test" matches but "ba.test" does not.
     */
    private boolean isAdminHost(String host) {
        if (!preferences.hasAdminApi() || host == null) {
            return false;
        }
        String siteHost = preferences.getSiteHost();
        return host.equalsIgnoreCase(Uri.parse(getBaseUrl()).getHost())
                || host.equals(siteHost) || host.endsWith("." + siteHost);
    }

    /**
     * Matches exactly the two path segments admin/config, so "/admin/config/x" fails, and also
     * needs a particular package to be installed on the device.
     */
    private boolean isAdminUri(Uri uri) {
        return uri.getPathSegments().size() == 2
                && uri.getPathSegments().get(0).equals("admin")
                && uri.getPathSegments().get(1).equals("config")
                && AndroidUtils.isPackageInstalled("com.dating.dev", getPackageManager());
    }

    /**
     * Writes a debug line to the Crashlytics log kept with crash reports; the second argument can
     * be any message.
     */
    private void logError(String logTag, String url) {
        Crashlytics.log(Log.DEBUG, logTag, url);
    }

    /**
     * Sends a map as the JSON result of the page request with the given id; the id goes into the
     * script unquoted, as in sendRequestResult.
     */
    private void sendResult(String id, Map<String, ?> result) {
        runScript(String.format("loveapp.requestResult(%s,%s);",
                id,
                new JSONObject(result)),
                s -> Log.d(TAG, "requestResult: " + s));
    }

    /**
     * The WebView becomes INVISIBLE rather than GONE on error, so it keeps its layout while the
     * error layout covers it.
     */
    private void showContent(boolean error) {
        webView.setVisibility(error ? View.INVISIBLE : View.VISIBLE);
        errorLayout.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    /**
     * The intent data is normalized first. The admin/config link opens the debug settings dialog
     * and reloads the base URL when it closes. Other links load only if patterns allow the
     * WebView. With the admin API on, the scheme and host:port are replaced by those of the admin
     * web URL, while path and query are kept.
     */
    private void handleDeepLink(Intent intent) {
        if (intent == null) return;
        Uri uri = UriHelper.normalizeUri(intent.getData());
        if (uri == null) return;
        if (isAdminUri(uri)) {
            AppDebugHelper.create().showSettingsDialog(this, () -> {
                webView.loadUrl(getBaseUrl());
            });
        } else if (isWebViewUrl(uri.toString())) {
            if (preferences.hasAdminApi()) {
                Uri baseUri = Uri.parse(preferences.getAdminWebUrl());
                uri = uri.buildUpon().scheme(baseUri.getScheme()).encodedAuthority(baseUri.getEncodedAuthority()).build();
            }
            webView.loadUrl(uri.toString());
        }
    }

    /**
     * Any pending show is cancelled first so calls do not stack. After an error on the previous
     * load the bar appears at once; otherwise it appears only if the load takes more than two
     * seconds. onPageStarted calls this before clearing pageLoadError, so the previous load's
     * error flag decides.
     */
    private void setProgressVisible(boolean show) {
        handler.removeCallbacks(showProgressRunnable);
        if (show) {
            if (pageLoadError) {
                showProgressRunnable.run();
            } else {
                handler.postDelayed(showProgressRunnable, 2000);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private Runnable showProgressRunnable = () -> progressBar.setVisibility(View.VISIBLE);

    /**
     * Same-frame navigations use the "self" target, so patterns for "blank" links do not apply
     * here.
     */
    private boolean isWebViewUrl(String url) {
        return "webview".equals(getUrlAction(url, "self"));
    }

    /**
     * Splits a Cookie header into name/value pairs. "a=1; b=2" gives {a=1, b=2}; a part like
     * "c=x=y" splits into three pieces and is dropped; null or empty input gives an empty map.
     */
    private Map<String, String> parseCookies(String value) {
        Map<String, String> cookies = new HashMap<>();
        if (!TextUtils.isEmpty(value)) {
            String[] parts = value.split(";");
            for (String part : parts) {
                String[] data = part.split("=");
                if (data.length == 2) {
                    cookies.put(data[0].trim(), data[1].trim());
                }
            }
        }
        return cookies;
    }

    /**
     * Produces "<base>/system/reauth/?<cookie query>", with the query built by CookieUtil for the
     * base URL.
     */
    private String buildReauthUrl() {
        String baseUrl = getBaseUrl();
        String cookie = CookieUtil.buildCookieWithPath(baseUrl);
        return String.format("%s/system/reauth/?%s", baseUrl, cookie);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface",
            "JavascriptInterface"})
    private void setupWebView() {
        // Client that follows load progress and errors, answers auth and TLS challenges and routes
        // navigations through the URL patterns.
        webView.setWebViewClient(new WebViewClient() {
            private String cacheMissError = "net::ERR_CACHE_MISS";

            // On pages of the main site it reads two auth cookies and, when both are present,
            // saves them and marks the web part initialized. Then it loads any stored embed
            // script, hides the progress bar and shows the page or the error layout according to
            // pageLoadError.
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: " + url);
                super.onPageFinished(view, url);
                if (url.contains("mobilesite.example")) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookies = cookieManager.getCookie(url);
                    Map<String, String> cookiesParts = parseCookies(cookies);
                    String vUid = cookiesParts.get("muid");
                    String sign = cookiesParts.get("MLSID");
                    if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(vUid)) {
                        Application.getDataManager().saveAuth(vUid, sign);
                        preferences.markWebInitialized();
                    }
                }
                if (!TextUtils.isEmpty(preferences.getEmbedJs())) {
                    webView.loadUrl(preferences.getEmbedJs());
                }
                setProgressVisible(false);
                showContent(pageLoadError);
            }

            // Called when the new page is first drawn, usually before onPageFinished, so content
            // and error state show earlier.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                setProgressVisible(false);
                showContent(pageLoadError);
                Log.d(TAG, "onPageCommitVisible: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: " + url);
                Crashlytics.setString("last_url", url);
                setProgressVisible(true);
                pageLoadError = false;
            }

            // Only main-frame 5xx responses for WebView URLs count as load errors, so a 503 sets
            // the error flag and logs it while a 404 or a failed sub-resource does not.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d(TAG, "Http error in main frame: " + errorResponse.getStatusCode() + " "
                        + request.getUrl());
                if (request.isForMainFrame() &&
                        isWebViewUrl(request.getUrl().toString()) &&
                        errorResponse.getStatusCode() >= 500) {
                    pageLoadError = true;
                    Map<String, String> result = buildRequestParams(request.getUrl().toString(), request);
                    ServerLogger.logWithContext(Log.INFO, TAG, "Http error in main frame: "
                            + errorResponse.getStatusCode() + " "
                            + request.getUrl(), result);
                }
            }

            // Admin hosts get the stored admin credentials, or the request is cancelled when none
            // are stored; other hosts get the default WebView handling.
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (isAdminHost(host)) {
                    Pair<String, String> credentials = preferences.getAdminApiCredentials();
                    if (credentials != null) {
                        handler.proceed(credentials.first, credentials.second);
                    } else {
                        handler.cancel();
                    }
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            // Newer error callback: sub-resource failures are only logged; main-frame failures go
            // to reportLoadError.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "onReceivedError:  "
                        + "isForMainFrame=" + request.isForMainFrame()
                        + " " + request.getUrl() + " " + error.getErrorCode() + " " + error.getDescription());
                if (request.isForMainFrame()) {
                    Map<String, String> result = buildRequestParams(request.getUrl().toString(), request);
                    reportLoadError(error.getErrorCode(), error.getDescription().toString(),
                            request.getUrl().toString(), result);
                }
            }

            // Older error callback with no request object; it does not say which frame failed, so
            // each call is handed to reportLoadError.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Map<String, String> result = buildRequestParams(failingUrl, null);
                reportLoadError(errorCode, description, failingUrl, result);
            }

            // With the admin API off, errors on WebView URLs are cancelled, and the error layout
            // shows only when there is no history to go back to. Errors whose URL is on the admin
            // host proceed; all others are cancelled.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError: " + error);
                String url = view.getUrl();

                if (isWebViewUrl(url) && !AppPreferences.getInstance().hasAdminApi()) {
                    ServerLogger.log(Log.WARN, TAG, "Request canceled by onReceivedSslError: "
                            + error);
                    handler.cancel();
                    if (!webView.canGoBack()) {
                        pageLoadError = true;
                    }
                } else if (error.getUrl() != null && isAdminHost(Uri.parse(error.getUrl()).getHost())) {
                    // Certificate errors are only accepted for the configured admin host
                    ServerLogger.log(Log.WARN, TAG, "Request processed by onReceivedSslError: "
                            + error);
                    handler.proceed();
                } else {
                    ServerLogger.log(Log.WARN, TAG, "Request canceled by onReceivedSslError: "
                            + error);
                    handler.cancel();
                }
            }

            // Only WebView URLs count. A cache-miss error with history goes back one page after
            // 100 ms. Connect and host-lookup errors show a network toast; other codes are sent to
            // the server log with the request context.
            private void reportLoadError(int errorCode, String description, String failingUrl,
                                         Map<String, String> result) {
                Log.d(TAG, "onReceivedError: " + errorCode + " " + description);
                if (isWebViewUrl(failingUrl)) {
                    if (cacheMissError.equals(description) && webView.canGoBack()) {
                        webView.postDelayed(() -> {
                            webView.goBack();
                        }, 100);
                    }
                    pageLoadError = true;
                    if (ERROR_CONNECT == errorCode ||
                            ERROR_HOST_LOOKUP == errorCode) {
                        ToastHelper.showInfoResId(AppWebActivity.this, R.string.error_network);
                    } else {
                        ServerLogger.logWithContext(Log.INFO, TAG,
                                "Error loading in main frame: " + errorCode + " " + description,
                                result);
                    }
                }
            }

            // Newer overload; it passes the URL string to the older one so both follow the same
            // rules.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            // Offline, every navigation is blocked with a toast. Otherwise the action decides:
            // "webview" lets the WebView load and starts the progress delay, "ignore" blocks,
            // "native" opens another app. An unmatched URL ("") falls to the default, which lets
            // the WebView load it without the progress bar.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                if (!ConnectionUtil.isOnline(AppWebActivity.this)) {
                    ToastHelper.showInfoResId(AppWebActivity.this, R.string.error_network);
                    return true;
                }
                String action = getUrlAction(url, "self");
                switch (action) {
                    case "webview":
                        setProgressVisible(true);
                        return false;
                    case "ignore":
                        return true;
                    case "native":
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            ServerLogger.log(Log.INFO, TAG, "Native URI: " + url);
                        } catch (ActivityNotFoundException exp) {
                            ServerLogger.log(Log.WARN, TAG, exp.getMessage());
                            Snackbar.make(view, R.string.message_app_not_found,
                                    Snackbar.LENGTH_LONG).show();
                        }
                        return true;
                    default:
                        return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // The bridge is registered under the name the page scripts call; each listener method
        // stores or uses the page's request id for the later answer.
        webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(new JsLoveApp(webView,
                new JsLoveApp.Listener() {
                    // The answer comes through the SKU details observer in onCreate, using the id
                    // saved here.
                    @Override
                    public void loadSkus(String id, List<String> skuList) {
                        pendingSkuCallback = id;
                        billingViewModel.querySkuDetails(skuList);
                    }

                    // The answer to this id comes from the purchases observer. Nothing is launched
                    // when the product is not yet in the loaded SKU map.
                    @Override
                    public void buyProduct(String id, String product, String invoiceId) {
                        pendingPurchaseCallback = id;
                        purchaseInProgress = true;
                        SkuDetails selectedSkuDetails = skuDetailsMap.get(product);
                        if (selectedSkuDetails != null) {
                            billingViewModel.purchase(AppWebActivity.this,
                                    selectedSkuDetails, invoiceId);
                        }
                    }

                    @Override
                    public void getPushPermission(String id) {
                        sendDeviceToken(id);
                    }

                    // The id is answered with an empty object when the billing status observer
                    // sees SUCCESS.
                    @Override
                    public void consumePurchase(String id, String purchaseData, String pToken) {
                        pendingInvoiceCallback = id;
                        billingViewModel.consume(purchaseData);
                    }

                    // Starts a purchase query and answers the page at once with an empty object,
                    // without waiting for the query.
                    @Override
                    public void queryPurchases(String id) {
                        billingViewModel.queryPurchases();
                        runOnUiThread(() -> {
                            sendResult(id, new HashMap<>());
                        });
                    }

                    // On Lollipop and above a dialog asks the user; OK opens notification settings
                    // with the answer sent from onActivityResult, Cancel sends the device token
                    // right away.
                    @Override
                    public void rejectCall(String id) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AppWebActivity.this);
                            builder.setMessage(R.string.request_permission_notification)
                                    .setPositiveButton(R.string.ok, (dialog, id1) -> {
                                        pendingNotificationCallback = id;
                                        AndroidUtils.openNotificationSettings(AppWebActivity.this,
                                                REQUEST_ANDROID_NOTIFICATION);
                                    }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                                sendDeviceToken(id);
                            });
                            builder.show();
                        }
                    }

                    // Deleting the instance id is a blocking call, so it runs on a new thread; the
                    // page gets an empty result whether it succeeds or fails.
                    @Override
                    public void resetPushPermission(String id) {
                        new Thread(() -> {
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                                runOnUiThread(() -> {
                                    sendResult(id, new HashMap<>());
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> {
                                    sendResult(id, new HashMap<>());
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void openLocationSettings(String id) {
                        pendingSettingsCallback = id;
                        AndroidUtils.openLocationSettings(AppWebActivity.this, REQUEST_ANDROID_LOCATION_SETTINGS);
                    }

                    // With neither location permission or with location turned off, the page gets
                    // the flags and no coordinates. Otherwise the activity's requestLocation
                    // starts a fix that the GPS observer returns.
                    @Override
                    public void requestLocation(String id) {
                        boolean locationPermission = ContextCompat
                                .checkSelfPermission(AppWebActivity.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(AppWebActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED;
                        boolean shouldShowRequestPermission = PermissionUtils.shouldShowRationale(AppWebActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        boolean settingsEnabled = AndroidUtils.isLocationEnabled(AppWebActivity.this);
                        if (locationPermission || !settingsEnabled) {
                            sendPermissionResult(id,
                                    null,
                                    !locationPermission,
                                    shouldShowRequestPermission,
                                    settingsEnabled);
                        } else {
                            AppWebActivity.this.requestLocation(id);
                        }
                    }

                    // Asks for fine and coarse location together; onRequestPermissionsResult
                    // answers true only if every result was granted.
                    @Override
                    public void requestLocationPermission(String id) {
                        pendingPermissionCallback = id;
                        ActivityCompat.requestPermissions(AppWebActivity.this,
                                new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                },
                                REQUEST_ANDROID_LOCATION_PERMISSION);
                    }

                    @Override
                    public void requestPushPermission(String id) {
                        sendDeviceToken(id);
                    }
                }), "loveapp");
        // Hardware layers on KitKat and above, software layers below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setNetworkAvailable(true);
        WebSettings webSettings = webView.getSettings();
        // Appends a fixed app token and build number to the default user agent string.
        final String agent = String.format(
                " %s/%s",
                "androidtwentyfouropenwapp",
                3411);
        webSettings.setUserAgentString(webView.getSettings().getUserAgentString() +
                agent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Needed for onCreateWindow to be called for links that open a new window.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        // Sets a marker cookie for the base URL before any page loads.
        CookieManager.getInstance().setCookie(getBaseUrl(), "androidtwentyfouropenwapp=true");
    }

    /**
     * Skips the dismiss while the activity is finishing or the dialog is not showing, and always
     * clears the in-progress flag.
     */
    private void hidePaymentDialog() {
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        purchaseInProgress = false;
    }

    /**
     * The dialog was made non-cancelable in onCreate, so only hidePaymentDialog closes it.
     */
    private void showPaymentDialog() {
        progressDialog.setMessage(getString(R.string.message_checking_payment));
        progressDialog.show();
    }

    /**
     * Null arguments are left out of the result, so callers send only the fields they know;
     * example: a settings check sends just {"settings":"enabled"}. runOnUiThread keeps the script
     * on the UI thread whichever thread calls this.
     */
    public void sendPermissionResult(String requestId,
                                     Location location,
                                     Boolean permission,
                                     Boolean requestPermission,
                                     Boolean settingsEnabled) {
        Map<String, Object> map = new HashMap<>();
        if (permission != null) {
            map.put("permission", permission ? "granted" : "denied");
        }
        if (requestPermission != null) {
            map.put("shouldShowRequestPermission", requestPermission);
        }
        if (settingsEnabled != null) {
            map.put("settings", settingsEnabled ? "enabled" : "disabled");
        }
        if (location != null) {
            map.put("latitude", location.getLatitude());
            map.put("longitude", location.getLongitude());
        }
        AppWebActivity.this.runOnUiThread(() -> {
            sendResult(requestId, map);
        });
    }

    /**
     * Saves the id read by the GPS observer in onCreate and asks the view model to reset its
     * location trigger; the coordinates arrive later through that observer.
     */
    public void requestLocation(String requestId) {
        pendingLocationCallback = requestId;
        billingViewModel.resetLocationTrigger();
    }

    /**
     * Answers asynchronously once the instance id is available, with the token and "granted" or
     * "default" for the current notification setting; if the lookup fails the page gets no answer.
     */
    public void sendDeviceToken(String callback) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("permission", notificationManager.areNotificationsEnabled() ? "granted" : "default");
                    result.put("deviceToken", instanceIdResult.getToken());
                    sendResult(callback, result);
                });
    }

    /**
     * The admin web URL, when set, replaces the built-in site URL for every load and cookie.
     */
    public String getBaseUrl() {
        if (preferences.getAdminWebUrl() == null) {
            return "https://m.mobilesite.example";
        }
        return preferences.getAdminWebUrl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both branches answer their callback exactly once and then clear it. Cancel or missing
        // data gives null. For a camera capture with no returned data, the saved photoPath is
        // used.
        if (requestCode == REQUEST_INPUT_FILE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "onActivityResult REQUEST_INPUT_FILE: API < 21 ");
                if (fileUploadCallback != null) {
                    Uri result;
                    if (intent == null || resultCode != RESULT_OK) {
                        result = null;
                    } else {
                        result = intent.getData();
                    }
                    fileUploadCallback.onReceiveValue(result);
                    fileUploadCallback = null;
                    return;
                }
            } else {
                Log.d(TAG, "onActivityResult REQUEST_INPUT_FILE: API >= 21 ");
                if (filePathCallback != null) {
                    Uri[] results = null;
                    if (resultCode == RESULT_OK) {
                        if (intent == null || intent.getData() == null) {
                            if (photoPath != null) {
                                results = new Uri[]{Uri.parse(photoPath)};
                            }
                        } else {
                            String dataString = intent.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                    return;
                }
            }
        } else if (requestCode == REQUEST_ANDROID_NOTIFICATION) {
            sendDeviceToken(pendingNotificationCallback);
            return;
        } else if (requestCode == REQUEST_ANDROID_LOCATION_SETTINGS) {
            boolean settingsEnabled = AndroidUtils.isLocationEnabled(this);
            sendPermissionResult(pendingSettingsCallback,
                    null,
                    null,
                    null,
                    settingsEnabled);
            return;
        }
        if (requestCode == REQUEST_INPUT_FILE &&
                filePathCallback != null) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Back moves through the WebView history first and leaves the activity only when there is
     * none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * A new intent while the activity is running is treated as a push, so its extras go to the
     * page as an event instead of being loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentUri(intent, false);
    }

    /**
     * Pauses the WebView and stops connectivity broadcasts; the matching calls are in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Storage permission results are ignored; the user opens the file chooser again after
            // granting.
            case REQUEST_ANDROID_WRITE_STORAGE:
                break;
            case REQUEST_ANDROID_LOCATION_PERMISSION:
                boolean result = PermissionUtils.allGranted(grantResults);
                sendPermissionResult(pendingPermissionCallback,
                        null,
                        result,
                        null,
                        null);

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Refreshes the URL patterns once the stored expiry has passed; until a response arrives, the
     * old patterns stay in use.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (System.currentTimeMillis() > preferences.getUrlPatternsExpire()) {
            Application.getApiService().getUrlPatterns()
                    .enqueue(new Callback<CommandResponse<UrlPatterns>>() {
                        @Override
                        public void onFailure(Call<CommandResponse<UrlPatterns>> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t);
                        }

                        @Override
                        public void onResponse(Call<CommandResponse<UrlPatterns>> call,
                                               Response<CommandResponse<UrlPatterns>> response) {
                            Log.d(TAG, "onResponse: " + response);
                            if (response.body() != null) {
                                UrlPatterns result = response.body().getResult();
                                ErrorApi<Object> error = response.body().getError();
                                if (response.isSuccessful() && result != null) {
                                    urlPatterns = result.getPatterns();
                                    // Sorted by descending priority so getUrlAction's first match
                                    // is the highest-priority pattern; priorities 1, 5, 3 become
                                    // 5, 3, 1.
                                    Collections.sort(urlPatterns, (o1, o2) ->
                                            Integer.compare(o2.getPriority(), o1.getPriority()));
                                    preferences.setUrlPatterns(urlPatterns);
                                    preferences.setEmbedJs(result.getEmbedJs());
                                    Integer ttl = response.body().getTtl();
                                    // The TTL is in seconds: 300 sets the expiry 300000 ms ahead,
                                    // while a null TTL expires at once so the next onStart fetches
                                    // again.
                                    preferences.setUrlPatternsExpire(System.currentTimeMillis() +
                                            (ttl != null ? ttl * 1000 : 0));
                                } else if (error != null && error.getCode() == 18) {
                                    CheckVersionHelper.checkVersion(AppWebActivity.this);
                                }
                            }
                        }
                    });
        }
    }
}
