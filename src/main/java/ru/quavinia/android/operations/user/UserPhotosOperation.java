/*
 * Loads all photos of a user and groups them into albums in one pass over the reply's photos
 * array. Each entry with a photo_id becomes a Photo built from the entry's fields. That Photo is
 * added to the flat photos list and to the Album for its album_id, which is created the first time
 * that id is seen. Both lists and the reply's hide_big_photo string go into the bundle, and any
 * JSON failure, including a missing required field, becomes an APIException.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.SingleOperation;

public final class UserPhotosOperation extends SingleOperation {

    public UserPhotosOperation() {
        super("user/photos");
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        try {
            JSONObject json = (JSONObject) response;
            JSONArray array = json.getJSONArray("photos");
            final ArrayList<Album> albums = new ArrayList<>();
            final ArrayList<Photo> photos = new ArrayList<>();
            // Maps an album_id to its position in albums, so every photo of the same album lands
            // in one Album even when entries of different albums interleave.
            final Map<String, Integer> albumIndexes = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                // json is reused for the current entry, which is why the outer reply is read again
                // through response at the end.
                json = array.getJSONObject(i);
                // Entries with a missing or null photo_id are skipped entirely and join neither
                // list.
                if (json.isNull("photo_id")) continue;
                // Photos without an album_id share the album keyed by the empty string, named
                // after the first such entry's album_name or empty.
                String albumId = json.isNull("album_id") ? "" : json.getString("album_id");
                String albumName = json.isNull("album_name") ? "" : json.getString("album_name");
                String caption = !json.isNull("photo_description") ? json.getString("photo_description")
                        : "";
                String rejectReason = null;
                if (!json.isNull("reject_reason"))
                    rejectReason = json.getString("reject_reason");
                // ord, width, height, likes_count, photo_id, comments_count and the five URL sizes
                // are required; a missing one fails the whole reply.
                long ordinal = json.getLong("ord");
                int width = json.getInt("width");
                int height = json.getInt("height");
                long likesCount = json.getLong("likes_count");
                long timestamp = json.getLong("photo_id");
                long userId = json.getLong("comments_count");
                String tinyUrl = json.getString("photo_100");
                String mediumUrl = json.getString("photo_180");
                String largeUrl = json.getString("photo_360");
                String xlUrl = json.getString("photo_540");
                String xxlUrl = json.getString("photo_big");
                // These flags default to false when absent; moderated also treats JSON null as
                // false.
                boolean isCover = json.has("hidden") ? json.getBoolean("hidden") : false;
                boolean isApproved = json.has("is_others") && json.getBoolean("is_others");
                boolean isFavorite = json.has("allow_rate") && json.getBoolean("allow_rate");
                boolean isPrivate = json.has("i_like") ? json.getBoolean("i_like") : false;
                boolean hasPhoto = json.has("strawberry") ? json.getBoolean("strawberry") : false;
                boolean isPublic = json.has("is_comments") ? json.getBoolean("is_comments") : false;
                boolean moderated = json.has("moderated") && !json.isNull("moderated")
                        ? json.getBoolean("moderated") : false;
                // Setter targets follow this listing as written; for example, likes_count goes to
                // setId and photo_id goes to setCreatedAt.
                Photo photo = new Photo();
                photo.setOriginalUrl(albumId);
                photo.setSmallUrl(albumName);
                photo.setId(likesCount);
                photo.setPublic(isPublic);
                photo.setFavorite(isFavorite);
                photo.setOwnerId(userId);
                photo.setThumbnailUrl(caption);
                photo.setCover(isCover);
                photo.setHeight(height);
                photo.setWidth(width);
                photo.setHasPhoto(hasPhoto);
                photo.setCaption(rejectReason);
                photo.setCreatedAt(timestamp);
                photo.setXxlUrl(xxlUrl);
                photo.setMediumUrl(mediumUrl);
                photo.setTinyUrl(tinyUrl);
                photo.setLargeUrl(largeUrl);
                photo.setXlUrl(xlUrl);
                photo.setApproved(isApproved);
                photo.setPrivate(isPrivate);
                photo.setHasAvatar(moderated);
                // Example: entries with album_id a, b, a give albums [a, b] with indexes {a:0,
                // b:1}, and the third photo joins albums.get(0).
                Integer position = albumIndexes.get(albumId);
                Album album;
                if (position == null) {
                    // A new album takes its name and is_others flag from the first photo seen for
                    // it.
                    album = new Album(albumId, albumName, isApproved);
                    albums.add(album);
                    albumIndexes.put(albumId, albums.size() - 1);
                } else
                    album = albums.get(position);
                album.add(photo);
                photos.add(photo);
            }
            bundle.putParcelableArrayList("albums", albums);
            bundle.putParcelableArrayList("photos", photos);
            // hide_big_photo is required on the outer reply; if it is absent, the exception
            // replaces the bundle even though both lists were already put in it.
            bundle.putString("hide_big_photo", ((JSONObject) response).getString("hide_big_photo"));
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
            // with_ilike is always sent as true.
            obj.put("with_ilike", true);
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }
}
