/*
 * Makes one photo the user's avatar with the "set-as-avatar" method, sending the login and photo
 * id from the request. The bundle is whatever the parent builds, since buildBundle is not
 * overridden.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoSetAsAvatarOperation extends SingleOperation {

    public PhotoSetAsAvatarOperation() {
        super("user/photo");
    }

    @Override
    public String getApiMethod() {
        return "set-as-avatar";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("login", request.getString("login"));
            object.put("photo_id", request.getLong("photo_id"));
            return object;
        } catch (JSONException ignored) {
            // A JSONException while filling the body yields a null body.
            return null;
        }
    }
}
