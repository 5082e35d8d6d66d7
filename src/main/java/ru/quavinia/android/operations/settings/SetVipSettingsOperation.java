/*
 * Builds the set-settings body for "settings/vip" by writing the eight boolean getters of the
 * request's VIPSetting under the keys that GetVipSettingsOperation reads from its nested
 * "settings" object.
 */
package ru.quavinia.android.operations.settings;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.SingleOperation;

public class SetVipSettingsOperation extends SingleOperation {

    public SetVipSettingsOperation() {
        super("settings/vip");
    }

    @Override
    public String getApiMethod() {
        return "set-settings";
    }


    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();
            VIPSetting settings = (VIPSetting) getRequest().getParcelable("settings");

            jsonObject.put("shadow_b", settings.getBadge());
            jsonObject.put("shadow_g", settings.getHideOnline());
            jsonObject.put("is_invisible", settings.getPriorityMessages());
            jsonObject.put("hide_zodiac", settings.getNoAds());
            jsonObject.put("hide_vcard", settings.getTopProfile());
            jsonObject.put("hide_vip", settings.getBoost());
            jsonObject.put("hide_visitors_count", settings.getStealth());
            // The support flag is not written back; only these eight keys make up the body.
            jsonObject.put("hide_big_photo", settings.getExtraPhotos());

            return jsonObject;
        } catch (JSONException e) {
            // A failed put is sent to Crashlytics and the body is null.
            Crashlytics.logException(e);
            return null;
        }
    }
}
