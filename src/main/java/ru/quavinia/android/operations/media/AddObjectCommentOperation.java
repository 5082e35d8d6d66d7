/*
 * Builds the request body for posting a comment on an object with the "comment-add" method under
 * the "comments" operation. The object type, object id and text are copied from the request.
 */
package ru.quavinia.android.operations.media;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class AddObjectCommentOperation extends SingleOperation {

    public AddObjectCommentOperation() {
        super("comments");
    }

    @Override
    public String getApiMethod() {
        return "comment-add";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("object_type", getRequest().getString("object_type"));
            object.put("object_id", getRequest().getLong("object_id"));
            object.put("text", getRequest().getString("text"));
            // parent_id is sent only when the request carries one, so a comment without it is
            // posted with no parent field.
            if (getRequest().contains("parent_id")) {
                object.put("parent_id", getRequest().getLong("parent_id"));
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
