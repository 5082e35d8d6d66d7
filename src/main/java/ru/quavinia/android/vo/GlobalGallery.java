package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the global gallery strip.
 */
public class GlobalGallery {
    @SerializedName("gallery")
    private List<PhotoGallery> photos;

    public List<PhotoGallery> getPhotos() {
        return photos;
    }

    /**
     * One gallery entry: the item id identifies the photo, the login its owner.
     */
    public static class PhotoGallery {
        @SerializedName("item_id")
        private Long itemId;
        @SerializedName("login")
        private String login;
        @SerializedName("avatar_100")
        private Uri avatar100;
        @SerializedName("avatar_180")
        private Uri avatar180;

        public PhotoGallery(Long itemId, String login, Uri avatar100, Uri avatar180) {
            this.itemId = itemId;
            this.login = login;
            this.avatar100 = avatar100;
            this.avatar180 = avatar180;
        }

        public Long getItemId() {
            return itemId;
        }

        public String getLogin() {
            return login;
        }

        public Uri getAvatar100() {
            return avatar100;
        }

        public Uri getAvatar180() {
            return avatar180;
        }

        public Long getPhotoId() {
            return itemId;
        }

        /**
         * The owner's login, shown for the entry.
         */
        public String getTitle() {
            return login;
        }

        /**
         * The larger image.
         */
        public Uri getPhotoUrl() {
            return avatar180;
        }

        /**
         * The smaller image.
         */
        public Uri getPreviewUrl() {
            return avatar100;
        }
    }
}
