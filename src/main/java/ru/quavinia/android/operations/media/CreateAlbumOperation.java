/*
 * Creates a photo album for a login with the "create-album" method under the "user/photos"
 * operation. getJsonBody sends the login and the album name, and buildBundle adds the server's
 * album id to the parent's bundle.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class CreateAlbumOperation extends SingleOperation {
    public CreateAlbumOperation() {
        super("user/photos");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        // A response without album_id is not treated as a failure; the bundle is returned as the
        // parent built it, with no "album_id" key.
        try {
            JSONObject object = (JSONObject) result;
            bundle.putString("album_id", object.getString("album_id"));
        } catch (JSONException ignored) {
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "create-album";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("login", request.getString("login"));
            object.put("name", request.getString("name"));
            return object;
        } catch (JSONException e) {
            // A JSONException while filling the body yields a null body.
            return null;
        }
    }
}
