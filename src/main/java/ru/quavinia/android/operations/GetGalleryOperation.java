/*
 * Fetches a page of the global photo gallery together with the filter values the server reports.
 * getJsonBody sends a body only when the request names a page. buildBundle turns the "gallery"
 * array into PhotoGallery objects and the "filters" object into Entity pairs, and stores both
 * beside the base bundle's contents. A JSON error in either part ends in an APIException, so
 * neither list is stored.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Entity;
import ru.quavinia.android.object.PhotoGallery;

public final class GetGalleryOperation extends SingleOperation {

    public GetGalleryOperation() {
        super("global/gallery");
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            // Without a page value no body is sent at all. With one, the page is sent together
            // with a fixed version of 2.
            if (getRequest().contains("page")) {
                JSONObject obj = new JSONObject();
                obj.put("page", getRequest().getInt("page"));
                obj.put("version", 2);
                return obj;
            }
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject json = (JSONObject) data;

            JSONArray photosJSon = json.getJSONArray("gallery");
            ArrayList<PhotoGallery> photos = new ArrayList<PhotoGallery>();
            for (int i = 0; i < photosJSon.length(); i++) {
                JSONObject photoJson = photosJSon.getJSONObject(i);
                // Entries with a missing or null avatar_100 are skipped. For kept entries, every
                // key read below must be present, including those whose values are never set on
                // the photo, because each get call throws JSONException when its key is absent.
                if (!photoJson.isNull("avatar_100")) {
                    long photoId = photoJson.getLong("photo_id");
                    long userId = photoJson.getLong("item_id");
                    String previewUrl = photoJson.getString("avatar_100");
                    String photoUrl = photoJson.getString("avatar_180");
                    String name = photoJson.getString("login");
                    String about = photoJson.getString("message");
                    String nike = photoJson.getString("name");
                    String sex = photoJson.getString("sex");
                    Long age = photoJson.getLong("age");
                    String status = photoJson.getString("state");
                    String localurl = photoJson.getString("link");
                    String vip = photoJson.getString("is_vip");
                    String city = photoJson.getString("city");
                    String country = photoJson.getString("country");

                    PhotoGallery photo = new PhotoGallery();
                    photo.setPreviewUrl(previewUrl);
                    photo.setPhotoUrl(photoUrl);
                    photo.setPhotoId(photoId);
                    // item_id is stored as the gallery id and photo_id as the photo id.
                    photo.setGalleryId(userId);
                    photo.setLink(localurl);
                    photo.setLogin(name);
                    photos.add(photo);
                }
            }
            bundle.putParcelableArrayList("photos", photos);

            ArrayList<Entity> filters = new ArrayList<Entity>();
            // The filters object is required; if it is absent, the photos already stored above are
            // followed by an APIException.
            JSONObject filtersJson = ((JSONObject) data).getJSONObject("filters");
            Iterator<String> keys = filtersJson.keys();
            while (keys.hasNext()){
                String name = keys.next();
                // Each filter becomes an Entity of key and value, in the order keys() yields them.
                // The cast expects string values: a number or nested object throws
                // ClassCastException, which the JSONException catch does not handle.
                filters.add(new Entity(name, (String) filtersJson.get(name)));
            }
            bundle.putParcelableArrayList("filters", filters);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
