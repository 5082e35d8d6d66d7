/*
 * Fetches favorite users page by page and turns the response into a list of FavoriteUser objects
 * under "users". getJsonBody sends page and ps_page, plus filter when present, and sends nothing
 * when no page is requested. buildBundle iterates the keys of the "users" object and maps each
 * entry field by field. Optional fields default, while a missing required field aborts the whole
 * list.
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

import ru.quavinia.android.object.FavoriteUser;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class GetUserFavoritesOperation extends SingleOperation {

	public GetUserFavoritesOperation() {
		super("favorites");
	}

	private static final DateFormat dateFormat3 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:sss");

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		// Starts from the base bundle, so a failed parse still returns the superclass entries,
		// just without "users".
		Bundle bundle = super.buildBundle(data);
		JSONObject jsonData = (JSONObject) data;
		try {
			JSONObject users = jsonData.getJSONObject("users");
			ArrayList<FavoriteUser> list = new ArrayList<FavoriteUser>();
			Iterator<String> iter = users.keys();
			while (iter.hasNext()) {
				String key = iter.next();

				FavoriteUser user = new FavoriteUser();
				// Each value is cast to JSONObject; login, name, sex, city and age must be present
				// or the loop stops with a JSONException.
				JSONObject u = (JSONObject) users.get(key);
				user.setLogin(u.getString("login"));
				user.setName(u.getString("name"));
				user.setSex(u.getString("sex"));
				user.setCity(u.getString("city"));
				// A missing or null is_online means offline.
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
				// Unlike the blocked-users parser, any non-null last_seen is stored here,
				// including an empty string.
				if (!u.isNull("last_seen")) {
					user.setLastSeen(u.getString("last_seen"));
				}
				// States default to an empty list when "state" is absent or null.
				List<String> items = new LinkedList<String>();
				if (!u.isNull("state")) {
					JSONArray arr = u.getJSONArray("state");
					int len = arr.length();
					for (int i = 0; i < len; ++i) {
						items.add(arr.getString(i));
					}
				}
				user.setStates(items);

				// Absent moderated or strawberry flags count as false.
				user.setModerated(u.has("moderated") && u.getBoolean("moderated"));
				user.setStrawberry(u.has("strawberry") && u.getBoolean("strawberry"));

				list.add(user);
			}
			bundle.putParcelableArrayList("users", list);
		} catch (JSONException ex) {
		}
		return bundle;
	}

	@Override
	public JSONObject getJsonBody() {
		JSONObject jsonbody = null;
		try {
			jsonbody = new JSONObject();
			if (getRequest().contains("page")) {
				jsonbody.put("page", getRequest().getInt("page"));
				jsonbody.put("ps_page", getRequest().getInt("ps_page"));
				// filter is read only inside the page branch, so a filter without a page is never
				// sent.
				if(getRequest().contains("filter"))
				{
					jsonbody.put("filter", getRequest().getString("filter"));
				}
			}
			// An empty object means no page was requested, and null is returned instead of {}.
			if (!JsonHelper.isEmpty(jsonbody)) {
				return jsonbody;
			}
		} catch (JSONException ex) {
		}
		return null;
	}

}
