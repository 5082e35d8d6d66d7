package ru.quavinia.android.operations.media;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Comment;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

/**
 * Loads the comments on one object (a photo: object type "p"). The result's "comments" object is
 * keyed by parent comment id ("0" for top-level comments) and holds the list of replies under each
 * key; the bundle "comment" keeps that layout, one parcelable list per parent id.
 */
public class GetPhotoCommentsOperation extends SingleOperation {

    public GetPhotoCommentsOperation() {
        super("comments");
    }

    /**
     * "comment_id", "login" and "text" are required; the other keys may be missing.
     */
    private Comment parseComment(final JSONObject object) throws JSONException {
        final Comment comment = new Comment();
        comment.setId(object.getLong("comment_id"));
        comment.setLevel(object.optInt("level", 0));
        comment.setUserId(object.getString("login"));
        comment.setName(object.optString("name", object.getString("login")));
        comment.setGender(object.optString("sex", null));
        final ArrayList<String> states = new ArrayList<>();
        if (object.has("state") && !object.isNull("state")) {
            states.addAll(JsonHelper.toStringList(object.getJSONArray("state")));
        }
        comment.setUserState(states);
        comment.setAvatar100(object.isNull("avatar_100") ? null : object.optString("avatar_100", null));
        comment.setAvatar180(object.isNull("avatar_180") ? null : object.optString("avatar_180", null));
        comment.setContent(object.getString("text"));
        comment.setTime(object.optLong("tms_unix", 0));
        comment.setDeleted(object.optBoolean("is_deleted", false));
        return comment;
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(result);
        try {
            final Bundle comments = new Bundle();
            final JSONObject jsonObject = (JSONObject) result;
            // A photo without comments may come as an empty array in place of the object.
            final Object commentsObject = jsonObject.opt("comments");
            if (commentsObject instanceof JSONObject) {
                final JSONObject byParent = (JSONObject) commentsObject;
                final Iterator<?> keys = byParent.keys();
                while (keys.hasNext()) {
                    final String parentId = (String) keys.next();
                    final JSONArray array = byParent.getJSONArray(parentId);
                    final ArrayList<Comment> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(parseComment(array.getJSONObject(i)));
                    }
                    comments.putParcelableArrayList(parentId, list);
                }
            }
            bundle.putParcelable("comment", comments);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final JSONObject object = new JSONObject();
            // The caller puts the type as a char.
            object.put("object_type", String.valueOf(getRequest().getChar("object_type")));
            object.put("object_id", getRequest().getLong("object_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
