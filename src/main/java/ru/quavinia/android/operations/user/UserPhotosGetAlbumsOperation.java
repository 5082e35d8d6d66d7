/*
 * Lists a user's photo albums. The body carries only the login, and each entry of the reply's
 * albums array is turned into an Album, kept in reply order and placed in the bundle under albums.
 * A missing array or a bad entry fails the whole call with an APIException.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.operations.SingleOperation;

public final class UserPhotosGetAlbumsOperation extends SingleOperation {

    public UserPhotosGetAlbumsOperation() {
        super("user/photos");
    }

    private Album parseAlbum(JSONObject json) throws JSONException {
        String albumId = json.getString("album_id");
        String albumName = json.getString("album_name");
        // isNull is true for a missing key as well as for JSON null, so is_others defaults to
        // false in both cases; album_id and album_name are required.
        boolean isOthers = json.isNull("is_others") ? false : json.getBoolean("is_others");
        return new Album(albumId, albumName, isOthers);
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        try {
            JSONObject json = (JSONObject) response;
            JSONArray array = json.getJSONArray("albums");
            final ArrayList<Album> albums = new ArrayList<>();
            // One malformed album aborts the loop, so no partial list reaches the bundle.
            for (int i = 0; i < array.length(); i++)
                albums.add(parseAlbum(array.getJSONObject(i)));
            bundle.putParcelableArrayList("albums", albums);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "get-albums";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("login", getRequest().getString("login"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }
}
