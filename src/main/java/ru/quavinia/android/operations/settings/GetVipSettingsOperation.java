/*
 * Parses the "settings/vip" get-settings response into a VIPSetting holding eight booleans from
 * the nested "settings" object plus one more flag, and puts it in the bundle under "settings". A
 * JSON failure is sent to Crashlytics and the bundle comes back without that entry.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.SingleOperation;

public class GetVipSettingsOperation extends SingleOperation {

    public GetVipSettingsOperation() {
        super("settings/vip");
    }

    @Override
    protected Bundle buildBundle(Object jObj) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(jObj);

        try {
            JSONObject json = (JSONObject) jObj;
            JSONObject jsonSettings = json.getJSONObject("settings");

            VIPSetting settings = new VIPSetting();

            settings.setBadge(jsonSettings.getBoolean("shadow_b"));
            settings.setHideOnline(jsonSettings.getBoolean("shadow_g"));
            settings.setPriorityMessages(jsonSettings.getBoolean("is_invisible"));
            settings.setNoAds(jsonSettings.getBoolean("hide_zodiac"));
            settings.setTopProfile(jsonSettings.getBoolean("hide_vcard"));
            settings.setBoost(jsonSettings.getBoolean("hide_vip"));
            settings.setStealth(jsonSettings.getBoolean("hide_visitors_count"));
            settings.setExtraPhotos(jsonSettings.getBoolean("hide_big_photo"));
            // This flag checks the outer response object, not the nested settings, and is true
            // whenever an "interval" key exists there, whatever its value.
            settings.setSupport(json.has("interval"));

            bundle.putParcelable("settings", settings);
        } catch (JSONException e) {
            // Logged instead of rethrown, so the caller still gets the base bundle contents, just
            // without "settings".
            Crashlytics.logException(e);
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "get-settings";
    }

}
