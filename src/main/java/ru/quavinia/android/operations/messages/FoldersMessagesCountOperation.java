/*
 * Requests per-folder message totals with get-messages-count on "messages/folders" and returns
 * them as Folder objects that carry total and unread counts. buildBundle walks the messages_count
 * array in the order the server sends it.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.SingleOperation;

public final class FoldersMessagesCountOperation extends SingleOperation {

	public FoldersMessagesCountOperation() {
		super("messages/folders");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		ArrayList<Folder> folders = new ArrayList<Folder>();
		Bundle bundle = super.buildBundle(data);
		JSONObject responseBody = (JSONObject) data;

		try {
			// messages_count must be an array, and each item needs sys_name, folder_name,
			// count_total and count_unread. Any missing field aborts the whole list with
			// APIException code 0 instead of skipping that item.
			JSONArray foldersInfo = responseBody.getJSONArray("messages_count");
			for (int i = 0; i < foldersInfo.length(); i++) {
				JSONObject item = foldersInfo.getJSONObject(i);
				folders.add(new Folder(
						item.getString("sys_name"),
						item.getString("folder_name"),
						item.getInt("count_total"),
						item.getInt("count_unread")));
			}

			bundle.putParcelableArrayList("folderMessagesCount", folders);
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}

		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "get-messages-count";
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			JSONObject body = new JSONObject();
			// The body holds only this fixed flag set to true. No values are read from the
			// request.
			body.put("with-empty-folders", true);
			return body;
		} catch (JSONException e) {
			return null;
		}
	}
}
