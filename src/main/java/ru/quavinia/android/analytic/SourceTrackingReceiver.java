/*
 * Handles the install referrer broadcast. It reads the referrer extra as a URL query and stores
 * utm_source, plus any pid, login or auth found in the utm_content JSON, in AppPreferences. It
 * then forwards the intent to Google's CampaignTrackingReceiver and to YandexMetricaHelper. When
 * login or auth were present, the referrer extra is rewritten with those values blanked before
 * forwarding, so the trackers receive only the blanked copy.
 */
package ru.quavinia.android.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

import ru.quavinia.android.utils.AppPreferences;

public class SourceTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = intent.getStringExtra("referrer");

        if (!TextUtils.isEmpty(referrer)) {
            AppPreferences appPreferences = AppPreferences.getInstance();
            try {
                // Setting the raw string as the encoded query of an otherwise empty Uri lets
                // Android decode its parameters. For a repeated name, getQueryParameter returns
                // the first value.
                Uri encodedUri = new Uri.Builder().encodedQuery(referrer).build();

                String utmSource = encodedUri.getQueryParameter("utm_source");
                if (utmSource != null) {
                    appPreferences.setPid(utmSource);
                }

                boolean clear = false;
                // A pid inside utm_content is written after utm_source and overrides it:
                // utm_source=a with utm_content {"pid":"b"} stores b.
                String cuid = encodedUri.getQueryParameter("utm_content");
                if (cuid != null) {
                    // A utm_content that is not a JSON object throws JSONException, which skips
                    // the rest of the block, including the rewrite.
                    JSONObject cuidJsonObj = new JSONObject(cuid);
                    if (cuidJsonObj.has("pid")) {
                        appPreferences.setPid(cuidJsonObj.getString("pid"));
                    }
                    if (cuidJsonObj.has("login")) {
                        appPreferences.setLastLogin(cuidJsonObj.getString("login"));
                        clear = true;
                    }
                    if(cuidJsonObj.has("auth")) {
                        appPreferences.setAuth(cuidJsonObj.getString("auth"));
                        clear = true;
                    }
                }

                //если нужно чистим линку от токена
                if (clear) {
                    // The rebuild visits each distinct name once, decoding its first value and
                    // re-encoding it through appendQueryParameter. Inside utm_content only keys
                    // already present are blanked, so {"pid":"7","login":"u"} keeps pid 7 and gets
                    // an empty login.
                    Uri.Builder builder = new Uri.Builder();
                    Set<String> parameterNames = encodedUri.getQueryParameterNames();
                    for (String name : parameterNames) {
                        String param = encodedUri.getQueryParameter(name);
                        if (name.equals("utm_content")) {
                            JSONObject jsonParams = new JSONObject(encodedUri.getQueryParameter(name));
                            if (jsonParams.has("login")) {
                                jsonParams.put("login", "");
                            }
                            if (jsonParams.has("auth")) {
                                jsonParams.put("auth", "");
                            }
                            param = jsonParams.toString();
                        }
                        builder.appendQueryParameter(name, param);
                    }
                    intent.putExtra("referrer", builder.build().getEncodedQuery());
                }

            } catch (JSONException | UnsupportedOperationException e) {
                // Preferences written before the failure stay written, and the intent keeps its
                // original referrer, because putExtra is never reached.
                Crashlytics.setString("REFERRER", "error");
                Crashlytics.logException(e);
            }
        }

        // Forwarding happens even for an empty or missing referrer, and it happens after any
        // rewrite.
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);

        YandexMetricaHelper.trackReferrer(context, intent);
    }
}
