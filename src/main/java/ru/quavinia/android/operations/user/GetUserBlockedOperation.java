/*
 * Fetches a page of blocked users and turns the response into a list of BlockedUser objects.
 * getJsonBody sends page and ps_page only when a page is requested, and otherwise sends no body.
 * buildBundle walks every entry of the "users" object, fills one BlockedUser per entry and stores
 * the list under "users". Optional fields fall back to defaults, but a missing required field
 * stops the whole parse.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.BlockedUser;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class GetUserBlockedOperation extends SingleOperation {

    private static final DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");

    public GetUserBlockedOperation() {
        super("blocked");
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonbody = null;
        try {
            jsonbody = new JSONObject();
            // page and ps_page travel together; a request with page but no ps_page fails inside
            // the try and yields null.
            if (getRequest().contains("page")) {
                jsonbody.put("page", getRequest().getInt("page"));
                jsonbody.put("ps_page", getRequest().getInt("ps_page"));
            }
            // With no page the object stays empty, and the method returns null rather than an
            // empty JSON object.
            if (!JsonHelper.isEmpty(jsonbody)) {
                return jsonbody;
            }
        } catch (JSONException ex) {
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        // Starts from the base bundle; "users" is added only if the whole loop finishes without a
        // JSONException.
        Bundle bundle = super.buildBundle(data);
        JSONObject jsonData = (JSONObject) data;
        try {
            JSONObject users = jsonData.getJSONObject("users");
            ArrayList<BlockedUser> list = new ArrayList<BlockedUser>();
            // "users" is a JSON object keyed by arbitrary keys, not an array, so the keys are
            // iterated and only the values are used.
            Iterator<String> iter = users.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                BlockedUser user = new BlockedUser();
                // login, name, sex, city and age are read with getters that throw on a missing
                // key, so one incomplete user drops the whole list.
                JSONObject u = (JSONObject) users.get(key);
                user.setLogin(u.getString("login"));
                user.setName(u.getString("name"));
                user.setSex(u.getString("sex"));
                user.setCity(u.getString("city"));
                // isNull is true both for a missing key and for a JSON null, so either case counts
                // as offline.
                if (u.isNull("is_online")) {
                    user.setOnline(false);
                } else {
                    user.setOnline(u.getBoolean("is_online"));
                }
                if (!u.isNull("zodiac")) {
                    user.setZodiac(u.getString("zodiac"));
                }
                user.setAge(u.getInt("age"));
                if (!u.isNull("avatar_180")) {
                    user.setAvatar(u.getString("avatar_180"));
                }

                // A user without "state" gets an empty list, never a null one.
                List<String> items = new LinkedList<String>();
                if (!u.isNull("state")) {
                    JSONArray arr = u.getJSONArray("state");
                    int len = arr.length();
                    for (int i = 0; i < len; ++i) {
                        items.add(arr.getString(i));
                    }
                }
                user.setStates(items);
                // An empty last_seen string is skipped, so lastSeen is left unset rather than set
                // to "".
                if (u.has("last_seen") && !u.getString("last_seen").isEmpty()) {
                    user.setLastSeen(u.getString("last_seen"));
                }
                // A missing moderated or strawberry flag counts as false.
                user.setModerated(u.has("moderated") && u.getBoolean("moderated"));
                user.setStrawberry(u.has("strawberry") && u.getBoolean("strawberry"));
                list.add(user);
            }
            bundle.putParcelableArrayList("users", list);
        } catch (JSONException ex) {
        }
        // On a JSONException the bundle is still returned, just without the "users" entry.
        return bundle;
    }
}
