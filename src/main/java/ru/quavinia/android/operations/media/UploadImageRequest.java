/*
 * Uploads a photo into an album through the multipart post in UploadOperation, with the album,
 * description and three flags in the query body. When the server marks the new photo as the
 * avatar, buildBundle copies its avatar_180 into the bundle under "avatar".
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageRequest extends UploadOperation {
    public UploadImageRequest() {
        super("user/photos");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject object = (JSONObject) result;
            // is_avatar counts only when it is present, non-null and true, so a missing or null
            // flag means false rather than an error. If it is true but avatar_180 is missing, the
            // exception is swallowed and "avatar" stays unset.
            boolean avatar = object.has("is_avatar") && !object.isNull("is_avatar") && object.getBoolean("is_avatar");
            if (avatar) {
                bundle.putString("avatar", object.getString("avatar_180"));
            }
        } catch (JSONException ignored) {
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "upload-photo";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("album_id", request.getString("album_id"));
            // The literal matches the "file_name" multipart part that UploadOperation sends the
            // file under.
            object.put("file_name", "file_name");
            object.put("login", request.getString("login"));
            object.put("description", request.getString("description"));
            object.put("block_comments", request.getBoolean("block_comments"));
            object.put("block_rate", request.getBoolean("block_rate"));
            object.put("set_default", request.getBoolean("set_default"));
            return object;
        } catch (final JSONException e) {
            return null;
        }
    }
}
