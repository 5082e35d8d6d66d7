/*
 * Sends a new chat message to a contact via message-send on "messages/chat" and returns the stored
 * message as a Message parcelable. getJsonBody posts the contact and text from the request.
 * buildBundle reads the nested message object from the response, and parseSentMessage turns it
 * into a Message, using the same request's contact to work out direction.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageSendOperation extends SingleOperation {

	public ChatMessageSendOperation() {
		super("messages/chat");
	}

	private Message parseSentMessage(JSONObject object) throws JSONException {
		// A message counts as read when tms_read is present at all. The sixth flag is true when
		// the receiver equals the request's contact: receiver "bob" with contact "bob" gives true.
		// A missing or JSON-null preview becomes a Java null.
		Message message = new Message(
				object.getLong("muid"),
				object.getString("text"),
				object.getString("tms_send"),
				object.has("tms_read") ? object.getString("tms_read") : null,
				object.has("tms_read") ? true : false,
				object.getString("receiver").equals(getRequest().getString("contact")),
				object.has("preview") && !object.isNull("preview") ? object.getString("preview") : null
		);

		return message;
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject responceBody = (JSONObject) data;

		try {
			// The single message is stored under the plural key "messages". Any missing field
			// raises APIException with code 0 rather than returning a partial bundle.
			bundle.putParcelable("messages", parseSentMessage(responceBody.getJSONObject("message")));
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}

		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "message-send";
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
			body.put("text", getRequest().getString("text"));
			return body;
		} catch (JSONException e) {
			return null;
		}
	}

}
