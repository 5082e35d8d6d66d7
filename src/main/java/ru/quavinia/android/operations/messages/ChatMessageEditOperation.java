/*
 * Edits the text of one chat message, chosen by its muid, via message-edit on "messages/chat". The
 * body carries the muid and the new text, and the response's fields are read back into the base
 * bundle.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageEditOperation extends SingleOperation {

	public ChatMessageEditOperation() {
		super("messages/chat");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);

		try {
			JSONObject responceBody = (JSONObject) data;
			try {
				// The response is first read for the edited text. Only when text is absent does
				// the code fall back to tms_read, so the bundle gets one of the two keys and never
				// both.
				bundle.putString("text", responceBody.getString("text"));
			} catch (JSONException e) {
				bundle.putString("tms_read", responceBody.getString("tms_read"));
			}
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			// When neither key is present, the inner fallback throws, and the failure is logged
			// and reported as an APIException with code 0.
			throw new APIException(0, "JSONException");
		}

		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "message-edit";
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
			body.put("text", getRequest().getString("text"));
			return body;
		} catch (JSONException e) {
			return null;
		}
	}

}
