/*
 * Asks the server, under the "user/photos" path, to fetch a photo from a URL, and returns the
 * result in a Bundle. getJsonBody copies the album, login, description, extra pairs and photo URL
 * from the datadroid Request. buildBundle adds the avatar URL only when the server flags the photo
 * as an avatar.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class UploadPhotoByUrlRequest extends SingleOperation {

	public UploadPhotoByUrlRequest() {
		super("user/photos");
	}

	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);

		try {
			JSONObject result = (JSONObject) data;

			// If is_avatar or avatar_180 is missing, the JSONException is ignored and the base
			// bundle is returned without an avatar key.
			if (result.getBoolean("is_avatar"))
				bundle.putString("avatar", result.getString("avatar_180"));
		} catch (JSONException ignored) {
		}

		return bundle;
	}

	@Override
	public String getApiMethod() {
		return "upload-photo-by-url";
	}

	@Override
	public JSONObject getJsonBody() {
		try {
			Request request = getRequest();
			JSONObject body = new JSONObject();
			body.put("album_id", request.getString("album_id"));
			body.put("file_name", "file_name");
			body.put("login", request.getString("login"));
			body.put("description", request.getString("description"));
			
			// Pairs parsed from the "additional" string are written after the fixed fields, so a
			// pair with the key album_id, login or description replaces that field. photo_file_url
			// is put last, so it always keeps the request's value.
			for (Map.Entry<String, String> entry : JsonHelper.parseQueryMap(request.getString("additional")).entrySet()) {
				body.put(entry.getKey(), entry.getValue());
			}

			body.put("photo_file_url", request.getString("photo_file_url"));
			return body;
		} catch (JSONException e) {
			// Any JSONException while building gives null instead of a partial body.
			return null;
		}
	}

}
