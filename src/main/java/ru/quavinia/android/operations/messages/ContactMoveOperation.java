/*
 * Moves a group of contacts into a folder using contact-move on "messages/contact-list".
 * getJsonBody reads the contact strings from a nested Bundle, stored as the request's
 * bundle_contacts parcelable, and sends them as a JSON array with the target folder. The response
 * adds nothing beyond the base bundle.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class ContactMoveOperation extends SingleOperation {

	public ContactMoveOperation() {
		super("messages/contact-list");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "contact-move";
	}

	@Override
	public JSONArray getArrayBody() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject body = new JSONObject();
			// The contacts array travels inside a nested Bundle, so the bundle_contacts parcelable
			// must be a Bundle holding a "contacts" string array.
			String[] array = ((Bundle) getRequest().getParcelable("bundle_contacts")).getStringArray("contacts");
			JSONArray jsonArray = new JSONArray();
			for (String s : array)
				jsonArray.put(s);
			body.put("folder", getRequest().getString("folder"));
			body.put("contacts", jsonArray);
			return body;
		} catch (JSONException e) {
			return null;
		}
	}

}
