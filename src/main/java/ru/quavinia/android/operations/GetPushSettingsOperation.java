/*
 * Reads the "settings" object of a "settings/notify" response, fetched with the
 * "get-push-settings" API method, into a NotificationSettings parcelable stored under "settings".
 * The request body names the push transport and app and carries the caller's push token. All six
 * string keys and all six boolean keys are required. The first missing or mistyped key throws, and
 * its JSONException is rethrown inside a CustomRequestException, so no partial settings reach the
 * bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;

public class GetPushSettingsOperation extends SingleOperation {

    public GetPushSettingsOperation() {
        super("settings/notify");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject obj = (JSONObject) result;
            obj = obj.getJSONObject("settings");
            NotificationSettings notificationSettings = new NotificationSettings();
            // Keys follow the server's field names and setters follow the model's, so each pairing
            // must be kept exactly as written here.
            notificationSettings.setSound(obj.getString("push_message"));
            notificationSettings.setVibration(obj.getString("push_sympathy"));
            notificationSettings.setQuietStart(obj.getString("push_comment_photo"));
            notificationSettings.setRingtone(obj.getString("push_surprise"));
            notificationSettings.setQuietEnd(obj.getString("push_comment_diary"));
            notificationSettings.setLedColor(obj.getString("push_article"));
            // getBoolean also accepts the strings "true" and "false" in any letter case. Any other
            // value throws.
            notificationSettings.setPushEnabled(obj.getBoolean("push_peoples"));
            notificationSettings.setEmailEnabled(obj.getBoolean("push_visitors"));
            notificationSettings.setPreviewEnabled(obj.getBoolean("push_birthday"));
            notificationSettings.setSmsEnabled(obj.getBoolean("push_site_gift"));
            notificationSettings.setVibrateEnabled(obj.getBoolean("push_site_bonus"));
            notificationSettings.setLightEnabled(obj.getBoolean("push_revoked"));
            bundle.putParcelable("settings", notificationSettings);
        } catch (JSONException e) {
            // The empty anonymous subclass wraps the JSON error, kept as the cause, in a
            // CustomRequestException.
            throw new CustomRequestException(e) {
            };
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "get-push-settings";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject data = new JSONObject();
            // push_type and push_app are fixed values. Only the token comes from the request,
            // under the same key name.
            data.put("push_type", "fcm");
            data.put("push_app", "com.example.pushapp");
            data.put("push_token", getRequest().getString("push_token"));
            return data;
        } catch (JSONException e) {
        }
        return null;
    }
}
