/*
 * Bridges page JavaScript in a WebView to native features. The page calls call() with a method
 * name, a JSON argument string and a callback id, and the id is passed unchanged to a Listener
 * method. Dispatch takes two steps: the name is mapped to an integer index, then the index is
 * mapped to a Listener method. Gson parses the arguments for the in-app calls. isOnline and
 * setDebug are exposed to the page directly and use the held WebView.
 */
package ru.quavinia.android.ui;

import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.network.ConnectionUtil;

class JsLoveApp {

    private WebView webView;
    private Listener listener;
    /**
     * A single Gson instance, reused for every argument parse.
     */
    private final Gson gson;

    JsLoveApp(WebView webView, Listener listener) {
        this.webView = webView;
        this.listener = listener;
        gson = new Gson();
    }

    /**
     * The annotation makes this reachable from page JavaScript; such calls arrive on a WebView
     * background thread rather than the UI thread.
     */
    @JavascriptInterface
    public void call(String method, String args, String callback) {
        Log.d("JsLoveApp", String.format("call: %s , args: %s , callbackId: %s", method, args, callback));
        // Example: "inapp.buy" maps to 6. Unknown names keep -1 and match no case in either
        // switch, so no Listener method runs and the callback id goes unused.
        int callIndex = -1;
        switch (method) {
            case "pushNotification.permission":
                callIndex = 0;
                break;
            case "pushNotification.requestPermission":
                callIndex = 1;
                break;
            case "pushNotification.resetPermission":
                callIndex = 2;
                break;
            case "inapp.queryPurchases":
                callIndex = 4;
                break;
            case "inapp.init":
                callIndex = 5;
                break;
            case "inapp.buy":
                callIndex = 6;
                break;
            case "inapp.consume":
                callIndex = 7;
                break;
            case "location.request":
                callIndex = 8;
                break;
            case "location.requestSettings":
                callIndex = 9;
                break;
            case "location.requestPermission":
                callIndex = 10;
                break;
            // This name maps to 3, which the second switch sends to rejectCall.
            case "pushNotification.requestSettings":
                callIndex = 3;
                break;
            default:
                callIndex = -1;
                break;
        }
        switch (callIndex) {
            case 0:
                listener.getPushPermission(callback);
                break;
            case 1:
                listener.requestPushPermission(callback);
                break;
            case 2:
                listener.resetPushPermission(callback);
                break;
            case 4:
                listener.queryPurchases(callback);
                break;
            case 5:
                // args must be a JSON object with a "skus" array; for example {"skus":["a","b"]}
                // reaches loadSkus as the list [a, b].
                RequestSkus requestSkus = gson.fromJson(args, RequestSkus.class);
                listener.loadSkus(callback, requestSkus.skus);
                break;
            case 6:
                // Expects snake_case keys: {"product_id":"p1","invoice_id":"i1"} reaches
                // buyProduct as (callback, "p1", "i1"); a missing key leaves that field null.
                Invoice buyProductArgs = gson.fromJson(args, Invoice.class);
                listener.buyProduct(callback, buyProductArgs.productId, buyProductArgs.invoiceId);
                break;
            case 7:
                Invoice consumeProductArgs = gson.fromJson(args, Invoice.class);
                listener.consumePurchase(callback, consumeProductArgs.productId, consumeProductArgs.invoiceId);
                break;
            case 8:
                listener.requestLocation(callback);
                break;
            case 9:
                listener.openLocationSettings(callback);
                break;
            case 10:
                listener.requestLocationPermission(callback);
                break;
            case 3:
                listener.rejectCall(callback);
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public boolean isOnline() {
        // Answers the page synchronously, using the WebView's context for the check.
        return ConnectionUtil.isConnected(webView.getContext());
    }

    @JavascriptInterface
    public void setDebug(boolean enable) {
        // Web contents debugging exists only from KitKat onward; on older versions the call is
        // silently ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Posted to the WebView's thread because JavaScript-interface calls arrive off the UI
            // thread; success and failure are both reported through ServerLogger instead of to the
            // page.
            webView.post(() -> {
                try {
                    WebView.setWebContentsDebuggingEnabled(enable);
                    ServerLogger.log(Log.DEBUG, "JsLoveApp", "setDebug: " + enable);
                } catch (Exception e) {
                    ServerLogger.log(Log.ERROR, "JsLoveApp", "setDebug:" + e.getMessage());
                }
            });
        }
    }

    /**
     * Receives each dispatched call; every method gets the page's callback id unchanged.
     */
    public interface Listener {

        void getPushPermission(String callbackId);

        void requestPushPermission(String callbackId);

        void resetPushPermission(String callbackId);

        void rejectCall(String callbackId);

        void queryPurchases(String callbackId);

        void loadSkus(String callbackId, List<String> skus);

        void buyProduct(String callbackId, String productId, String invoiceId);

        void consumePurchase(String callbackId, String productId, String invoiceId);

        void requestLocation(String callbackId);

        void openLocationSettings(String callbackId);

        void requestLocationPermission(String callbackId);
    }

    /**
     * Gson target for the buy and consume arguments; the annotations map the product_id and
     * invoice_id keys.
     */
    class Invoice {

        @SerializedName(value = "product_id")
        String productId;

        @SerializedName(value = "invoice_id")
        String invoiceId;
    }

    /**
     * Gson target for the init arguments, read from the skus key.
     */
    class RequestSkus {

        @SerializedName(value = "skus")
        List<String> skus;
    }
}
