/*
 * Requests one photo by login and photo_id and converts the photo object of the reply into a
 * UserPhoto, stored in the bundle under photo. likes, is_comments, allow_rate, photo_big and
 * photo_180 are required. Description, comment count, i_like and moderated fall back to empty,
 * zero or false, and any JSON failure becomes an APIException.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.UserPhoto;
import ru.quavinia.android.operations.SingleOperation;

public class UserPhotoOperation extends SingleOperation {

    public UserPhotoOperation() {
        super("user/photo");
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        JSONObject json;
        try {
            json = (JSONObject) response;
            json = json.getJSONObject("photo");
            long likes = json.getLong("likes");
            // get throws when photo_description is absent, so the key must exist; only an explicit
            // JSON null maps to an empty string.
            String description = json.get("photo_description") == JSONObject.NULL ? "" : json.getString("photo_description");
            // comments_count becomes 0 both when the key is missing and when it holds JSON null;
            // for example, {"comments_count":null} gives 0.
            long commentsCount = json.has("comments_count") && !json.isNull("comments_count") ?
                    json.getLong("comments_count") : 0;
            boolean status = json.getBoolean("is_comments");
            boolean allowRate = json.getBoolean("allow_rate");
            String url = json.getString("photo_big");
            // i_like is checked only for presence, so a JSON null stored there makes getBoolean
            // throw.
            boolean iLike = json.has("i_like") ? json.getBoolean("i_like") : false;
            boolean moderated = json.has("moderated") && !json.isNull("moderated") ?
                    json.getBoolean("moderated") : false;
            String thumbUrl = json.getString("photo_180");
            UserPhoto obj = new UserPhoto();
            obj.setLikes(likes);
            obj.setCommentsAllowed(status);
            obj.setAllowRate(allowRate);
            obj.setCommentsCount(commentsCount);
            obj.setDescription(description);
            obj.setILike(iLike);
            obj.setBigUrl(url);
            obj.setModerated(moderated);
            obj.setThumbUrl(thumbUrl);
            bundle.putParcelable("photo", obj);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("login", getRequest().getString("login"));
            // photo_id is read from the request as an int, and with_likes is always sent as false.
            obj.put("photo_id", getRequest().getInt("photo_id"));
            obj.put("with_likes", false);
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

}
