package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

/**
 * Deletes one comment on an object (a photo: object type "p"); the answer carries nothing the
 * caller reads, it reloads the list when the comment is deleted.
 */
public class PhotoCommentDeleteOperation extends SingleOperation {

    public PhotoCommentDeleteOperation() {
        super("comments");
    }

    @Override
    public String getApiMethod() {
        return "comment-delete";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("object_type", request.getString("object_type"));
            object.put("object_id", request.getLong("object_id"));
            object.put("comment_id", request.getLong("comment_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
