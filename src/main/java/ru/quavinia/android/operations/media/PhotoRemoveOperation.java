/*
 * Deletes a photo with the "remove-photo" method. When the answer includes an avatar_180 value, it
 * is put into the bundle under "new_avatar" so the caller can pick up the avatar the server now
 * reports.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoRemoveOperation extends SingleOperation {

    public PhotoRemoveOperation() {
        super("user/photos");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(result);

        try {
            final JSONObject jsonObject = (JSONObject) result;
            // has plus isNull skips both an absent key and JSON null, so "new_avatar" is present
            // only when the server sent a value.
            if (jsonObject.has("avatar_180") && !jsonObject.isNull("avatar_180")) {
                bundle.putString("new_avatar", jsonObject.getString("avatar_180"));
            }
        } catch (JSONException | ClassCastException ignored) {
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "remove-photo";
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
