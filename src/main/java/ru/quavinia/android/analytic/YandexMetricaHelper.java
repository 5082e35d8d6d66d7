/*
 * Static entry points for Yandex Metrica analytics. isEnabled returns true unconditionally.
 */
package ru.quavinia.android.analytic;

import android.content.Context;
import android.content.Intent;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Map;

public class YandexMetricaHelper {

    public static void trackReferrer(Context context, Intent intent) {
    }

    public static void trackEvent(String category) {
    }

    public static void trackEventWithValue(String category, long value, String valueParam) {
    }

    public static void trackEventWithParams(String event, Map<String, Object> metaMap) {
    }

    /**
     * Builds an SDK config from the given API key with the library's own builder and activates
     * Metrica for that context.
     */
    public static void activate(Context context, String apiKey) {
        YandexMetrica.activate(context, YandexMetricaConfig.newConfigBuilder(apiKey).build());
    }

    public static boolean isEnabled(){
        return true;
    }
}
