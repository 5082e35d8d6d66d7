/*
 * Fetches the user's view history and maps each entry of the "users" array into a UserHistoryView
 * stored under "users". Each entry's last_visit is parsed with the inherited dateFormat into a
 * millisecond time. The response's last_tms_unix is passed back under the same key so a later
 * request can send it in its body. A JSON or parse error stops the work and returns whatever was
 * already put.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserViewHistoryOperation extends SingleOperation {

	public GetUserViewHistoryOperation() {
		super("hits-history");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject jsonData = (JSONObject) data;
		try {
			// Long.MAX_VALUE marks "not present in the response", so the value is echoed below
			// only when the server sent it.
			long last_seen = Long.MAX_VALUE;
			if (jsonData.has("last_tms_unix")) {
				last_seen = jsonData.getLong("last_tms_unix");
			}
			JSONArray users = jsonData.getJSONArray("users");
			ArrayList<UserHistoryView> list = new ArrayList<UserHistoryView>();
			int len = users.length();
			for (int i = 0; i < len; ++i) {
				JSONObject u = (JSONObject) users.get(i);
				UserHistoryView user = new UserHistoryView();
				user.setLogin(u.getString("login"));
				user.setName(u.getString("name"));
				user.setSex(u.getString("sex"));
				user.setCity(u.getString("city"));
				if (!u.isNull("zodiac")) {
					user.setZodiac(u.getString("zodiac"));
				}
				user.setAge(u.getInt("age"));
				if (!u.isNull("avatar_180")) {
					user.setAvatar(u.getString("avatar_180"));
				}
				// last_visit is required and must match dateFormat; a ParseException ends the loop
				// before "users" is stored.
				user.setLastVisit(u.getString("last_visit"));
				Date d = dateFormat.parse(user.getLastVisit());
				user.setLastVisitTime(d.getTime());

				// An absent or null "state" leaves an empty list.
				List<String> items = new LinkedList<String>();
				if (!u.isNull("state")) {
					JSONArray arr = u.getJSONArray("state");
					int ilen = arr.length();
					for (int j = 0; j < ilen; ++j) {
						items.add(arr.getString(j));
					}
				}
				user.setStates(items);

				// Only a non-empty last_seen is stored, and it is trimmed of surrounding
				// whitespace.
				if (u.has("last_seen") && !u.getString("last_seen").isEmpty()) {
					user.setLastSeen(u.getString("last_seen").trim());
				}

				// A missing or null is_online means offline.
				if (u.isNull("is_online")) {
					user.setOnline(false);
				} else {
					user.setOnline(u.getBoolean("is_online"));
				}
				user.setModerated(u.has("moderated") && u.getBoolean("moderated"));
				user.setStrawberry(u.has("strawberry") && u.getBoolean("strawberry"));
				// is_favorite and is_blocked default to false when absent.
				user.setFavorite(u.has("is_favorite") && u.getBoolean("is_favorite"));
				user.setBlocked(u.has("is_blocked") && u.getBoolean("is_blocked"));

				list.add(user);
			}
			// Stored before last_tms_unix, so a parse failure above leaves out both keys.
			bundle.putParcelableArrayList("users", list);

			if (last_seen != Long.MAX_VALUE) {
				bundle.putLong("last_tms_unix", last_seen);
			}
		} catch (JSONException ex) {
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return bundle;
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject jsonbody = new JSONObject();
			// Sends last_tms_unix only when the caller provides it; otherwise no body is sent.
			if (getRequest().contains("last_tms_unix")) {
				jsonbody.put("last_tms_unix", getRequest().getLong("last_tms_unix"));
				return jsonbody;
			}
		} catch (JSONException ex) {
		}
		return null;
	}
}
