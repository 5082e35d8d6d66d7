/*
 * Reads the nested "settings" object of the profile get-settings response into a ProfileSettings
 * and stores it in the bundle under "settings". Each response key feeds one setter; a missing
 * required key or a wrong type ends parsing with a JSONException, and the bundle is then returned
 * without "settings".
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.SingleOperation;

public class GetProfileSettingsOperation extends SingleOperation {

    public GetProfileSettingsOperation() {
        super("settings/profile");
    }

    @Override
    protected Bundle buildBundle(Object jObj) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(jObj);

        try {
            JSONObject json = (JSONObject) jObj;
            JSONObject jsonSettings = json.getJSONObject("settings");
            ProfileSettings settings = new ProfileSettings();

            settings.setName(jsonSettings.getString("name"));
            settings.setAvatarUrl(jsonSettings.getString("sex"));

            try {
                String birth = jsonSettings.getString("birth");
                // "birth" is parsed with ProfileSettings.dateFormat and stored as epoch
                // milliseconds; a ParseException leaves that value unset and parsing carries on
                // with the remaining keys.
                settings.setLastSeen(ProfileSettings.dateFormat.parse(birth).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            settings.setMinAge(jsonSettings.getInt("city_id"));
            settings.setMaxAge(jsonSettings.getInt("region_id"));
            settings.setWeight(jsonSettings.getInt("country_id"));
            settings.setLegacyFlag(jsonSettings.getBoolean("in_search"));
            settings.setShowOnline(jsonSettings.getBoolean("public_place"));
            settings.setShowAge(jsonSettings.getBoolean("hide_sex_on_money"));
            // metro_id may be absent; a failure here is ignored
            try {
                settings.setCityId(jsonSettings.getInt("metro_id"));
            } catch (Exception e) {}
            settings.setStatusText(jsonSettings.getString("lang"));
            settings.setNotifyNew(jsonSettings.getBoolean("mute_tyndyn"));

            // Reached only when every required key parsed, so callers find either a complete
            // object or no "settings" entry at all.
            bundle.putParcelable("settings", settings);
        } catch (JSONException e) {}

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "get-settings";
    }

}
