/*
 * Fetches the contacts of one folder from "messages/contact-list" and returns them as a list of
 * Contact parcelables. getJsonBody sends the unread flag and folder, plus an optional
 * last_message_id and an optional filter. buildBundle accepts contacts either as a JSON object of
 * entries or as an array, and passes each entry to parseContact, which maps one JSON contact to a
 * Contact.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Contact;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public final class ContactListOperation extends SingleOperation {

	public ContactListOperation() {
		super("messages/contact-list");
	}

	private Contact parseContact(JSONObject object) throws JSONException {
		Contact contact;

		boolean isOnline;
		// is_online and last_seen are optional: a missing or unreadable value becomes false or
		// null and does not fail the contact.
		try {
			isOnline = object.getBoolean("is_online");
		} catch (JSONException e) {
			isOnline = false;
		}

		String lastSeen;
		try {
			lastSeen = object.getString("last_seen");
		} catch (JSONException e) {
			lastSeen = null;
		}

		// When state is present it must be an array, and its items are added as strings. When it
		// is absent, the list stays empty.
		ArrayList<String> states = new ArrayList<String>();
		if (object.has("state"))
			states.addAll(JsonHelper.toStringList(object.getJSONArray("state")));

		// Login, name, age, sex, both counts and last_message_id are required and throw if
		// missing. Age is narrowed to short. The avatars default to null, and moderated and
		// strawberry default to false.
		contact = new Contact(object.getString("login"),
				object.getString("name"),
				(short) object.getInt("age"),
				object.getString("sex"),
				isOnline,
				lastSeen,
				object.has("avatar_100") ? object.getString("avatar_100") : null,
				object.has("avatar_180") ? object.getString("avatar_180") : null,
				object.getInt("count_total"),
				object.getInt("count_unread"),
				object.getLong("last_message_id"),
				states,
				object.has("moderated") ? object.getBoolean("moderated") : false,
				object.has("strawberry") ? object.getBoolean("strawberry") : false);

		return contact;
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject responseBody = (JSONObject) data;

		try {
			ArrayList<Contact> contacts = new ArrayList<Contact>();
			Object contactsObject = responseBody.get("contacts");
			// A missing contacts key throws and becomes APIException code 0. A value that is
			// neither an object nor an array, such as JSON null, still yields an empty list.
			if (contactsObject instanceof JSONObject) {
				JSONObject contactsJsonObject = (JSONObject) contactsObject;
				for (Iterator<?> i = contactsJsonObject.keys(); i.hasNext();) {
					JSONObject contactJsonObject = (JSONObject) contactsJsonObject.get((String) i.next());
					contacts.add(parseContact(contactJsonObject));
				}
			} else if (contactsObject instanceof JSONArray) {
				JSONArray contactsJsonArray = (JSONArray) contactsObject;
				for (int i = 0; i < contactsJsonArray.length(); i++) {
					JSONObject contactJsonObject = contactsJsonArray.getJSONObject(i);
					contacts.add(parseContact(contactJsonObject));
				}
			}
			bundle.putParcelableArrayList("contacts", contacts);
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}

		return bundle;
	}

	@Override
	public JSONArray getArrayBody() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() {
		JSONObject body;
		try {
			body = new JSONObject();
			body.put("unread", getRequest().getBoolean("unread"));
			long lastMessageId = getRequest().getLong("last_message_id");
			// last_message_id is added only when positive, so zero or a negative value leaves the
			// field out of the body.
			if (lastMessageId > 0)
				body.put("last_message_id", lastMessageId);
			body.put("folder", getRequest().getString("folder"));
		} catch (JSONException e) {
			return null;
		}

		// filter is added in its own try block, so a failure there keeps the rest of the body
		// instead of returning null.
		try {
			body.put("filter", getRequest().getString("filter"));
		} catch (JSONException ignored) {
		}

		return body;
	}

}
