/*
 * Sends a like for one photo with the "ilike" method, using the login and photo id from the
 * request. The likes_count in the answer is copied into the bundle under "count", the same key
 * DislikePhotoOperation uses.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class LikePhotoOperation extends SingleOperation {

    public LikePhotoOperation() {
        super("user/photo");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject object = (JSONObject) result;
            // A missing or non-numeric likes_count is swallowed, which leaves "count" out of the
            // bundle.
            bundle.putLong("count", object.getLong("likes_count"));
        } catch (JSONException ignored) {
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "ilike";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("login", getRequest().getString("login"));
            object.put("photo_id", getRequest().getLong("photo_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
