/*
 * Creates a message folder via folder-add on "messages/folders", sending only the chosen
 * folder_name. buildBundle builds a Folder from the sys_name and folder_name the server returns
 * and stores it under the plural key "folders".
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.SingleOperation;

public final class FolderAddOperation extends SingleOperation {

	public FolderAddOperation() {
		super("messages/folders");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject responceBody = (JSONObject) data;

		try {
			// Both response fields are required. If either is missing, the failure is logged and
			// raised as APIException with code 0, so callers never get a bundle without the
			// folder.
			Folder folder = new Folder(
					responceBody.getString("sys_name"),
					responceBody.getString("folder_name")
					);

			bundle.putParcelable("folders", folder);
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}

		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "folder-add";
	}

	@Override
	public JSONArray getArrayBody() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject body = new JSONObject();
			body.put("folder_name", getRequest().getString("folder_name"));
			return body;
		} catch (JSONException e) {
			return null;
		}
	}

}
