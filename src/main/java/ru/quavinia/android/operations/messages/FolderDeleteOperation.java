/*
 * Deletes a message folder, identified by its sys_name, through folder-delete on
 * "messages/folders". The response adds nothing to the base bundle.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class FolderDeleteOperation extends SingleOperation {

	public FolderDeleteOperation() {
		super("messages/folders");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "folder-delete";
	}

	@Override
	public JSONArray getArrayBody() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject body = new JSONObject();
			body.put("sys_name", getRequest().getString("sys_name"));
			// fate_name is sent with the same sys_name value as the folder being deleted.
			body.put("fate_name", getRequest().getString("sys_name"));
			return body;
		} catch (JSONException e) {
			return null;
		}
	}

}
