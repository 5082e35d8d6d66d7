/*
 * Moves a photo into another album with the "move-photo" method, sending the login, the photo id
 * as a long and the target album id as a string, all taken from the request.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoMoveOperation extends SingleOperation {

    public PhotoMoveOperation() {
        super("user/photo");
    }

    @Override
    public String getApiMethod() {
        return "move-photo";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("login", request.getString("login"));
            object.put("photo_id", request.getLong("photo_id"));
            // The album id is passed on as a string, as in the other album calls.
            object.put("album_id", request.getString("album_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
