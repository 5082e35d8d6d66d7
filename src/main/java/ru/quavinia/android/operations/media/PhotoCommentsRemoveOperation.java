/*
 * Removes the comments of one photo with the "remove-photo-comments" method under the
 * "user/photos" operation, sending the login and photo id from the request. The parent's bundle is
 * returned as is because buildBundle is not overridden.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoCommentsRemoveOperation extends SingleOperation {

    public PhotoCommentsRemoveOperation() {
        super("user/photos");
    }

    @Override
    public String getApiMethod() {
        return "remove-photo-comments";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("login", request.getString("login"));
            object.put("photo_id", request.getLong("photo_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
