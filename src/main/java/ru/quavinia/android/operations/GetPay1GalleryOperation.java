/*
 * Requests the photos of the pay/gallery endpoint with no request body. The entries that have a
 * preview are returned as PhotoAvailableGallery objects in a "photos_gallery" list, added to the
 * bundle the base class builds.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.PhotoAvailableGallery;

public final class GetPay1GalleryOperation extends SingleOperation {

    public GetPay1GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() {
        return null;
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject json = (JSONObject) data;

            JSONArray photosJSon = json.getJSONArray("photos");
            ArrayList<PhotoAvailableGallery> photos = new ArrayList<PhotoAvailableGallery>();
            for (int i = 0; i < photosJSon.length(); i++) {
                JSONObject photoJson = photosJSon.getJSONObject(i);
                // Entries whose avatar_100 is missing or JSON null are skipped. For kept entries,
                // photo_id and avatar_180 must be present. Example: if one of four entries has a
                // null avatar_100, the list holds three photos.
                if (!photoJson.isNull("avatar_100")) {
                    long photoId = photoJson.getLong("photo_id");
                    String previewUrl = photoJson.getString("avatar_100");
                    String photoUrl = photoJson.getString("avatar_180");
                    PhotoAvailableGallery photo = new PhotoAvailableGallery();
                    photo.setPreviewUrl(previewUrl);
                    photo.setPhotoUrl(photoUrl);
                    // The photo_id value is stored as the gallery id.
                    photo.setGalleryId(photoId);
                    photos.add(photo);
                }
            }
            bundle.putParcelableArrayList("photos_gallery", photos);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // Any missing or malformed key becomes an APIException with code 0, so no partial list
            // is ever stored.
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

}
