/*
 * Static front for event reporting to Firebase Analytics and YandexMetricaHelper. The shared
 * static firebaseAnalytics is set once by initFirebaseAnalytics; until then every Firebase call
 * here is skipped without error, while event reporting to Yandex still happens. Most helpers end
 * in logEvent, which copies Param pairs into a Bundle for Firebase and a map for Yandex. Purchases
 * go only to Yandex, with the price parsed from the purchase's original JSON.
 */
package ru.quavinia.android.firebase;

import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.analytic.YandexMetricaHelper;

public class AnalyticsUtils {

    private static FirebaseAnalytics firebaseAnalytics;

    public static void initFirebaseAnalytics(Context context) {
        // The check is not synchronized; the first context passed wins and later calls do nothing.
        if (firebaseAnalytics == null)
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void setUserId(String userId) {
        if (firebaseAnalytics != null)
            firebaseAnalytics.setUserId(userId);
    }

    public static void setUserProperty(String propertyName, String value) {
        if (firebaseAnalytics != null)
            firebaseAnalytics.setUserProperty(propertyName, value);
    }

    public static void trackSignUp(String method) {
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("method", method);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
        }

        // Yandex receives the same SIGN_UP event name whether or not Firebase was initialized.
        Map<String, Object> yandexParams = new HashMap<>();
        yandexParams.put("method", method);
        YandexMetricaHelper.trackEventWithParams(FirebaseAnalytics.Event.SIGN_UP, yandexParams);
    }

    public static void spendVirtualCurrency(String itemName, long value) {
        // The currency name is fixed to "coins"; the item name and amount come from the caller.
        logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, Param.ofString(FirebaseAnalytics.Param.ITEM_NAME, itemName),
                Param.ofString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins"),
                Param.ofLong(FirebaseAnalytics.Param.VALUE, value));
    }

    public static void earnVirtualCurrency(long value) {
        // A custom event name rather than a FirebaseAnalytics.Event constant.
        logEvent("earn_virtual_currency", Param.ofString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins"),
                Param.ofLong(FirebaseAnalytics.Param.VALUE, value));
    }

    public static void trackEvent(String eventName, Param... params) {
        logEvent(eventName, params);
    }

    public static void logEventValue(String eventName, long value) {
        logEvent(eventName, Param.ofLong(FirebaseAnalytics.Param.VALUE, value));
    }

    /**
     * Both this and logPhotoPurchase only forward to spendVirtualCurrency, with itemName sent as
     * ITEM_NAME.
     */
    public static void logPurchase(String itemName, long price) {
        spendVirtualCurrency(itemName, price);
    }

    public static void logPhotoPurchase(String itemName, long price) {
        spendVirtualCurrency(itemName, price);
    }

    public static void logPurchase(Purchase purchase) {
        trackPurchase(purchase);
    }

    public static void logEvent(String eventName, Param... params) {

        if(firebaseAnalytics != null) {
            final Bundle bundle = new Bundle();

            for (Param param : params) {
                // Values keep their boxed type (Long, String or Boolean); a key repeated in params
                // keeps only its last value, here and in reportYandexEvent.
                bundle.putSerializable(param.key, param.value);
            }

            firebaseAnalytics.logEvent(eventName, bundle);
        }

        reportYandexEvent(eventName, params);
    }

    public static void trackPurchase(Purchase purchase) {

        if (purchase != null) {
            Gson gson = new Gson();
            try {
                // Gson reads only price_amount_micros and price_currency_code from the purchase
                // JSON; fields that are absent stay null.
                ExtraSkuDetails skuDetails = gson.fromJson(purchase.getOriginalJson(), ExtraSkuDetails.class);

                // The event is named after the first SKU, and the amount is in micros, e.g. 990000
                // for a price of 0.99; an empty SKU list throws and ends in the catch below.
                YandexMetricaHelper.trackEventWithValue(purchase.getSkus().get(0), skuDetails.priceAmountMicros, skuDetails.priceCurrencyCode);

            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    public static void trackScreen(String screenName) {

        // The screen name is also recorded as a Crashlytics breadcrumb and sent to Yandex as an
        // event of the same name.
        Crashlytics.log(screenName);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserId(screenName);
        }

        YandexMetricaHelper.trackEvent(screenName);
    }

    public static void reportYandexEvent(String eventName, Param... params) {
        Map<String, Object> yandexParams = new HashMap<>();
        for (Param param : params) {
            yandexParams.put(param.key, param.value);
        }
        YandexMetricaHelper.trackEventWithParams(eventName, yandexParams);
    }

    /**
     * Gson target for the two price fields of a purchase's JSON; every other field is ignored.
     */
    private class ExtraSkuDetails {

        @SerializedName("price_amount_micros")
        Long priceAmountMicros;

        @SerializedName("price_currency_code")
        String priceCurrencyCode;
    }
}
