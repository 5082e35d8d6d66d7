/*
 * Loads the messages of one chat conversation from "messages/chat", optionally starting from a
 * last_tms point, and returns them sorted by id. buildBundle reads the messages as a JSON object
 * with arbitrary keys and converts each one with parseChatMessage against the request's contact.
 * It then copies the optional incompatible_reason and filter strings. parseChatMessage is public
 * and static, so other code can call it with its own Request.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.SingleOperation;

@Deprecated
public final class ChatOperation extends SingleOperation {

	public ChatOperation() {
		super("messages/chat");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject responseBody = (JSONObject) data;

		try {
			Object messages = responseBody.get("messages");
			// When messages is an array or any other non-object value, no "messages" key is put in
			// the bundle.
			if (messages instanceof JSONObject) {
				JSONObject messagesJsonObject = (JSONObject) messages;
				ArrayList<Message> messagesList = new ArrayList<Message>();
				for (Iterator<?> i = messagesJsonObject.keys(); i.hasNext();)
					messagesList.add(parseChatMessage((JSONObject) messagesJsonObject.get((String) i.next()), getRequest()));
				// Sorts ascending by id because JSON object keys come in no fixed order: ids 7, 3,
				// 5 become 3, 5, 7. Comparing with == and < instead of subtracting avoids long
				// overflow.
				Collections.sort(messagesList, new Comparator<Message>() {
					@Override
					public int compare(Message lhs, Message rhs) {
						if (rhs.getId() == lhs.getId())
							return 0;
						else if (rhs.getId() < lhs.getId())
							return 1;
						else
							return -1;
					}
				});
				bundle.putParcelableArrayList("messages", messagesList);
			}

			// Both optional strings are copied only when present and not JSON null, so their keys
			// may be missing from the bundle.
			JSONObject data1 = (JSONObject) data;
			if (data1.has("incompatible_reason") && !data1.isNull("incompatible_reason"))
				bundle.putString("incompatible_reason", data1.getString("incompatible_reason"));

			if (data1.has("filter") && !data1.isNull("filter"))
				bundle.putString("filter", data1.getString("filter"));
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
		try {
			JSONObject body = new JSONObject();
			body.put("contact", getRequest().getString("contact"));
			// last_tms is optional: a failure while adding it is only logged, and the body is
			// still sent with just the contact.
			try {
				body.put("last_tms", getRequest().getString("last_tms"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return body;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The read flag depends only on whether tms_read is present. The sixth argument is true when
	 * the message's receiver equals the contact of the given request.
	 */
	public static Message parseChatMessage(JSONObject object, Request request) throws JSONException {
		Message message = new Message(
				object.getLong("muid"),
				object.getString("text"),
				object.getString("tms_send"),
				object.has("tms_read") ? object.getString("tms_read") : null,
				object.has("tms_read"),
				object.getString("receiver").equals(request.getString("contact")),
				object.has("preview") && !object.isNull("preview") ? object.getString("preview") : null
		);

		return message;
	}
}
