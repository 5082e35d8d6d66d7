/*
 * Renames a message folder via folder-rename on "messages/folders". The body pairs the folder's
 * sys_name with the new folder_name, and buildBundle returns the server's copy of the folder as a
 * single Folder under "folders".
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

public final class FolderRenameOperation extends SingleOperation {

	public FolderRenameOperation() {
		super("messages/folders");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject responceBody = (JSONObject) data;

		try {
			// The Folder is built from the names the server echoes back, not the requested ones. A
			// missing field is logged and raised as APIException with code 0.
			bundle.putParcelable("folders", new Folder(
					responceBody.getString("sys_name"),
					responceBody.getString("folder_name")
					));
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}

		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "folder-rename";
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
			body.put("folder_name", getRequest().getString("folder_name"));
			return body;
		} catch (JSONException e) {
			return null;
		}
	}

}
