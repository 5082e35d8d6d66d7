/*
 * Sends the "idislike" method for one photo and copies the likes_count from the server's answer
 * into the bundle under "count".
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DislikePhotoOperation extends SingleOperation {

    public DislikePhotoOperation() {
        super("user/photo");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject object = (JSONObject) result;
            // If likes_count is missing or not a number, the JSONException is swallowed and the
            // bundle has no "count" key, so readers must handle its absence.
            bundle.putLong("count", object.getLong("likes_count"));
        } catch (JSONException ignored) {
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "idislike";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            // Only photo_id is sent; unlike LikePhotoOperation, no login goes into the body.
            object.put("photo_id", getRequest().getLong("photo_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
