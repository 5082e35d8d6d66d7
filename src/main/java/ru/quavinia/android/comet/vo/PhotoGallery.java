package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.vo.GlobalGallery;

/**
 * Comet "gallery_add" command: the photo added to the global gallery.
 */
public class PhotoGallery {
    @SerializedName("photo")
    private GlobalGallery.PhotoGallery photo;

    public GlobalGallery.PhotoGallery getPhoto() {
        return photo;
    }
}
