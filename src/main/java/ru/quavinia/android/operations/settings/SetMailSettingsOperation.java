/*
 * Builds the "set-mail-settings" body under "settings/notify" by writing each getter of the
 * NotificationSettings stored in the request under "settings" into its own "notify_*" key.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.SingleOperation;

public class SetMailSettingsOperation extends SingleOperation {

    public SetMailSettingsOperation() {
        super("settings/notify");
    }

    @Override
    public String getApiMethod() {
        return "set-mail-settings";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request must hold a NotificationSettings under "settings"; a missing entry or
            // one of another type fails here or at the first getter, with an exception the
            // JSONException handler does not catch.
            NotificationSettings settings = (NotificationSettings) getRequest().getParcelable("settings");

            jsonObject.put("notify_message", settings.getSound());
            jsonObject.put("notify_comment_photo", settings.getQuietStart());
            jsonObject.put("notify_surprise", settings.getRingtone());
            jsonObject.put("notify_comment_diary", settings.getQuietEnd());
            jsonObject.put("notify_article", settings.getLedColor());
            jsonObject.put("notify_sympathy", settings.getVibration());
            jsonObject.put("notify_peoples", settings.getPushEnabled());
            jsonObject.put("notify_visitors", settings.getEmailEnabled());
            jsonObject.put("notify_birthday", settings.getPreviewEnabled());
            jsonObject.put("notify_site_gift", settings.getSmsEnabled());
            jsonObject.put("notify_site_bonus", settings.getVibrateEnabled());

            return jsonObject;
        } catch (JSONException e) {
            // A failed put gives a null body, never a partial one.
            return null;
        }
    }
}
