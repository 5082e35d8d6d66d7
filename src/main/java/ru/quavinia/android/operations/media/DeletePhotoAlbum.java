/*
 * Removes a photo album with the "remove-album" method, sending the login and album id taken from
 * the request.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeletePhotoAlbum extends SingleOperation {

    public DeletePhotoAlbum() {
        super("user/photos");
    }

    @Override
    public String getApiMethod() {
        return "remove-album";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            final Request request = getRequest();
            object.put("login", request.getString("login"));
            // The album id is read and sent as a string, the same form CreateAlbumOperation stores
            // under "album_id".
            object.put("album_id", request.getString("album_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
