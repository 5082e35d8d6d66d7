/*
 * Lists the message folders from "messages/folders" and returns them as Folder objects built from
 * key and name pairs. No request body is sent. buildBundle reads the folders object, where each
 * key becomes a Folder's first argument and each value its second.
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
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.SingleOperation;

public final class FoldersOperation extends SingleOperation {

	public FoldersOperation() {
		super("messages/folders");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		ArrayList<Folder> folders = new ArrayList<Folder>();
		try {
			JSONObject responseBody = (JSONObject) data;
			
			// A missing folders key, or one holding an array or any other non-object value, still
			// puts an empty list under "folders".
			if (responseBody.has("folders")) {
				Object foldersObject = responseBody.get("folders");
				if (foldersObject instanceof JSONObject) {
					JSONObject foldersJsonObject = (JSONObject) foldersObject;
					for (Iterator<String> i = foldersJsonObject.keys(); i.hasNext();) {
						String key = i.next();
						// Each value is cast to String and paired with its key, so {"inbox":
						// "Inbox"} gives Folder("inbox", "Inbox").
						String name = (String) foldersJsonObject.get(key);
						folders.add(new Folder(key, name));
					}
				}
			}
			bundle.putParcelableArrayList("folders", folders);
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
		// Returns null, so this operation builds no JSON body.
		return null;
	}

}
