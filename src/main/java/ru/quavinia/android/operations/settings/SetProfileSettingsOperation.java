/*
 * Builds the set-settings body for "settings/profile" from the ProfileSettings in the request,
 * writing ten values under keys that GetProfileSettingsOperation also reads; "region_id" and
 * "country_id" are read there but not sent here.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.SingleOperation;

public class SetProfileSettingsOperation extends SingleOperation {

    public SetProfileSettingsOperation() {
        super("settings/profile");
    }

    @Override
    public String getApiMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request must hold a ProfileSettings under "settings"; otherwise the cast or the
            // first getter fails with an exception this catch does not handle.
            ProfileSettings settings = (ProfileSettings) getRequest().getParcelable("settings");

            jsonObject.put("name", settings.getName());
            jsonObject.put("city_id", settings.getMinAge());
            jsonObject.put("birth", settings.getCity());
            jsonObject.put("sex", settings.getAvatarUrl());
            jsonObject.put("in_search", settings.getLegacyFlag());
            jsonObject.put("public_place", settings.getShowOnline());
            jsonObject.put("hide_sex_on_money", settings.getShowAge());
            jsonObject.put("metro_id", settings.getCityId());
            jsonObject.put("lang", settings.getStatusText());
            jsonObject.put("mute_tyndyn", settings.getNotifyNew());

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }
}
