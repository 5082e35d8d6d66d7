/*
 * Deletes one chat message, chosen by its muid, through the message-delete method on
 * "messages/chat". getJsonBody sends only the muid from the request, and buildBundle copies the
 * response's tms_read string onto the base bundle.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageDeleteOperation extends SingleOperation {

	public ChatMessageDeleteOperation() {
		super("messages/chat");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject responceBody = (JSONObject) data;

		try {
			// A response without tms_read is accepted, so callers must treat that bundle key as
			// optional.
			bundle.putString("tms_read", responceBody.getString("tms_read"));
		} catch (JSONException ignored) {
		}

		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "message-delete";
	}

	@Override
	public JSONArray getArrayBody() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject body = new JSONObject();
			body.put("muid", getRequest().getLong("muid"));
			return body;
		} catch (JSONException e) {
			return null;
		}
	}

}
