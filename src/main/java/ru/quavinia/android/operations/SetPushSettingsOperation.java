package ru.quavinia.android.operations;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets push preferences in the "settings/notify" group. The type and app are fixed, and
 * "push_action" and "push_token" are always sent.
 */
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

            json.put("push_type", "fcm");
            json.put("push_app", "ru.twentyfouropen.android");

            json.put("push_action", request.g("push_action"));
            json.put("push_token", request.g("push_token"));
            // Each flag is sent only when the request has it. Message to sympathy are read as
            // strings, while peoples to preferred_time_to are read with b() and keep whatever type
            // b() returns.
            if(request.a("push_message"))
                json.put("push_message", request.g("push_message"));
            if(request.a("push_surprise"))
                json.put("push_surprise", request.g("push_surprise"));
            if(request.a("push_comment_photo"))
                json.put("push_comment_photo", request.g("push_comment_photo"));
            if(request.a("push_comment_diary"))
                json.put("push_comment_diary", request.g("push_comment_diary"));
            if(request.a("push_article"))
                json.put("push_article", request.g("push_article"));
            if(request.a("push_sympathy"))
                json.put("push_sympathy", request.g("push_sympathy"));
            if(request.a("push_peoples"))
                json.put("push_peoples", request.b("push_peoples"));
            if(request.a("push_visitors"))
                json.put("push_visitors", request.b("push_visitors"));
            if(request.a("push_birthday"))
                json.put("push_birthday", request.b("push_birthday"));
            if(request.a("push_site_gift"))
                json.put("push_site_gift", request.b("push_site_gift"));
            if(request.a("push_site_bonus"))
                json.put("push_site_bonus", request.b("push_site_bonus"));
            if(request.a("push_preferred_time"))
                json.put("push_preferred_time", request.b("push_preferred_time"));
            if(request.a("push_preferred_time_from"))
                json.put("push_preferred_time_from", request.b("push_preferred_time_from"));
            if(request.a("push_preferred_time_to"))
                json.put("push_preferred_time_to", request.b("push_preferred_time_to"));

            return json;
        } catch (JSONException e) {
        }
        return null;
    }
}
