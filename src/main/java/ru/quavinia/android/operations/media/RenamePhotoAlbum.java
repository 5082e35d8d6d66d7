/*
 * Renames a photo album with the "rename-album" method under the "user/photos" operation. The
 * login, album id and new name are sent from the request, and a JSONException while building the
 * body returns null.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class RenamePhotoAlbum extends SingleOperation {

    public RenamePhotoAlbum() {
        super("user/photos");
    }

    @Override
    public String getApiMethod() {
        return "rename-album";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final JSONObject object = new JSONObject();
            final Request request = getRequest();
            object.put("login", request.getString("login"));
            // album_id is sent as a string here, as in the other album calls.
            object.put("album_id", request.getString("album_id"));
            object.put("name", request.getString("name"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
