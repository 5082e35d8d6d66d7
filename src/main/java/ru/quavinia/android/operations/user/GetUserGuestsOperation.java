/*
 * Loads the guest list for the user, together with visit counters and per-source totals, into one
 * result bundle. The body sends last_tms_unix only when the request has it. buildBundle maps each
 * guest into a Guest, parses its last_tms with the inherited dateFormat, and tracks the earliest
 * visit in seconds. It then sorts guests newest first, then adds the hit counters and the optional
 * source totals. A JSON or parse error stops the work, and the entries already put stay in the
 * bundle.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.Guest;
import ru.quavinia.android.object.GuestsCounter;
import ru.quavinia.android.object.GuestsSource;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserGuestsOperation extends SingleOperation {

	public GetUserGuestsOperation() {
		super("guests");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject jsonData = (JSONObject) data;
		try {
			// Required: without last_tms_unix nothing else is parsed and the bundle holds only the
			// base entries.
			bundle.putLong("last_tms_unix", jsonData.getLong("last_tms_unix"));

			JSONArray users = jsonData.getJSONArray("guests");
			ArrayList<Guest> list = new ArrayList<Guest>();
			int len = users.length();
			// Holds the smallest visit time seen so far in Unix seconds, or null while no guest
			// has been read.
			Long last_seen = null;
			for (int i = 0; i < len; ++i) {
				JSONObject u = (JSONObject) users.get(i);
				Guest guest = new Guest();
				guest.setName(u.getString("login"));
				guest.setAvatarUrl(u.getString("name"));
				guest.setCity(u.getString("sex"));
				guest.setCountry(u.getString("city"));
				if (!u.isNull("zodiac")) {
					guest.setDistrict(u.getString("zodiac"));
				}
				guest.setAge(u.getInt("age"));
				if (!u.isNull("avatar_180")) {
					guest.setThumbnail(u.getString("avatar_180"));
				}

				// Источник посещения:
				guest.setStatus(u.getString("source_name"));
				
				// Дата последнего визита
				guest.setAddress(u.getString("last_seen"));

				// Дата посещения:
				String tms = u.getString("last_tms");
				guest.setPhone(tms);
				// A last_tms that the inherited dateFormat cannot parse throws ParseException and
				// abandons the whole guest list.
				Date d = dateFormat.parse(tms);
				if (last_seen != null) {
					// Integer division truncates to whole seconds: visits at 1000500 ms and
					// 2000000 ms give 1000 and 2000, and 1000 is kept.
					last_seen = Math.min(d.getTime() / 1000, last_seen);
				} else {
					last_seen = d.getTime() / 1000;
				}
				guest.setTimestamp(d.getTime());

				if (u.isNull("is_online")) {
					guest.setMale(false);
				} else {
					guest.setMale(u.getBoolean("is_online"));
				}
				// A missing or null is_favorite is treated as false.
				if (u.isNull("is_favorite")) {
					guest.setHidden(false);
				} else {
					guest.setHidden(u.getBoolean("is_favorite"));
				}
				// is_blocked defaults to false when it is absent or null.
				if (u.has("is_blocked") && !u.isNull("is_blocked")) {
					guest.setBlocked(u.getBoolean("is_blocked"));
				} else {
					guest.setBlocked(false);
				}

				// Unlike the other flags, "state" is required here; a guest without it throws and
				// ends the parse.
				JSONArray items = u.getJSONArray("state");
				List<String> states = new LinkedList<String>();
				int ilen = items.length();
				for (int j = 0; j < ilen; ++j) {
					states.add(items.getString(j));
				}
				guest.setInterests(states);

				// Absent moderated or strawberry flags count as false.
				guest.setOnline(u.has("moderated") && u.getBoolean("moderated"));
				guest.setVip(u.has("strawberry") && u.getBoolean("strawberry"));
				list.add(guest);
			}

			// Sort guests by date of view
			Collections.sort(list, new GuestComparator());

			bundle.putParcelableArrayList("guests", list);

			// Absent when the guest array was empty, since last_seen is then still null.
			if (last_seen != null) {
				bundle.putLong("last_view_tms", last_seen);
			}

			{
				// hits_day, hits_week and hits_month are required; if any is missing, neither
				// "counter" nor "sources" is stored.
				GuestsCounter gc = new GuestsCounter();
				gc.setHitsDay(jsonData.getInt("hits_day"));
				gc.setHitsWeek(jsonData.getInt("hits_week"));
				gc.setHitsMonth(jsonData.getInt("hits_month"));
				bundle.putParcelable("counter", gc);
			}

			ArrayList<GuestsSource> sources = new ArrayList<GuestsSource>();
			// Средства привлечения:
			if (jsonData.has("totals")) {
				JSONArray totals = jsonData.getJSONArray("totals");
				len = totals.length();
				for (int i = 0; i < len; ++i) {
					JSONObject total = totals.getJSONObject(i);

					GuestsSource src = new GuestsSource();
					src.setSourceName(total.getString("source_name"));
					src.setCount(total.getInt("cnt"));
					src.setCountDay(total.getInt("cnt_day"));
					src.setCountWeek(total.getInt("cnt_week"));
					src.setCountMonth(total.getInt("cnt_month"));

					sources.add(src);
				}
			}

			bundle.putParcelableArrayList("sources", sources);

		} catch (JSONException ex) {
		} catch (ParseException ex) {
		}
		return bundle;
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject jsonbody = new JSONObject();
			// The body exists only when the caller passes last_tms_unix; otherwise null is
			// returned.
			if (getRequest().contains("last_tms_unix")) {
				jsonbody.put("last_tms_unix", getRequest().getLong("last_tms_unix"));
				return jsonbody;
			}
		} catch (JSONException ex) {
		}
		return null;
	}

	/**
	 * Orders guests by timestamp, newest first.
	 */
	private static class GuestComparator implements Comparator<Guest> {

		@Override
		public int compare(Guest object1, Guest object2) {
			// Negating the ascending comparison reverses the order: for timestamps 2000 and 1000
			// compareTo gives 1, negated to -1, so 2000 sorts first.
			return -Long.valueOf(object1.getTimestamp()).compareTo(
					Long.valueOf(object2.getTimestamp()));
		}

	}
}
