/*
 * Updates push notification settings through set-push-settings under the settings/notify
 * operation. The body carries push_type fcm, a fixed push_app value, and the request's push_action
 * and push_token. Each optional push flag is added only when the request contains it. The response
 * bundle stays empty.
 */
package ru.quavinia.android.operations;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPushSettingsOperation extends SingleOperation {

    public SetPushSettingsOperation() {
        super("settings/notify");
    }

    @Override
    public String getApiMethod() {
        return "set-push-settings";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            JSONObject json = new JSONObject();

            // push_type and push_app are constants rather than request values, so every call sends
            // the same type and app identifier.
            json.put("push_type", "fcm");
            json.put("push_app", "ru.twentyfouropen.android");

            // push_action and push_token are read without a contains check, unlike the optional
            // flags that follow.
            json.put("push_action", request.getString("push_action"));
            json.put("push_token", request.getString("push_token"));
            // Each flag is sent only when the request has it. Message to sympathy are read as
            // strings, peoples to preferred_time are read with b() and keep whatever type b()
            // returns, and the preferred time hours are read as ints.
            if(request.contains("push_message"))
                json.put("push_message", request.getString("push_message"));
            if(request.contains("push_surprise"))
                json.put("push_surprise", request.getString("push_surprise"));
            if(request.contains("push_comment_photo"))
                json.put("push_comment_photo", request.getString("push_comment_photo"));
            if(request.contains("push_comment_diary"))
                json.put("push_comment_diary", request.getString("push_comment_diary"));
            if(request.contains("push_article"))
                json.put("push_article", request.getString("push_article"));
            if(request.contains("push_sympathy"))
                json.put("push_sympathy", request.getString("push_sympathy"));
            // From push_peoples through push_preferred_time the values are read as booleans and
            // sent as JSON true or false, while the flags above go out as strings.
            if(request.contains("push_peoples"))
                json.put("push_peoples", request.getBoolean("push_peoples"));
            if(request.contains("push_visitors"))
                json.put("push_visitors", request.getBoolean("push_visitors"));
            if(request.contains("push_birthday"))
                json.put("push_birthday", request.getBoolean("push_birthday"));
            if(request.contains("push_site_gift"))
                json.put("push_site_gift", request.getBoolean("push_site_gift"));
            if(request.contains("push_site_bonus"))
                json.put("push_site_bonus", request.getBoolean("push_site_bonus"));
            if(request.contains("push_preferred_time"))
                json.put("push_preferred_time", request.getBoolean("push_preferred_time"));
            // The preferred time bounds are ints sent independently, so a request may carry one
            // bound without the other.
            if(request.contains("push_preferred_time_from"))
                json.put("push_preferred_time_from", request.getInt("push_preferred_time_from"));
            if(request.contains("push_preferred_time_to"))
                json.put("push_preferred_time_to", request.getInt("push_preferred_time_to"));

            // A JSONException from any put discards the whole body and null is returned instead.
            return json;
        } catch (JSONException e) {
        }
        return null;
    }
}
