/*
 * A notification about a surprise, adding a surprise title and text to the base fields. Its key
 * getters return surprise_owner_ keys for the sender's profile values. Parcelling writes the
 * title, then the text, after the base fields, and the Parcel constructor reads them back in the
 * same order once super(source) has consumed the shared part.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class SurpriseNotification extends BaseNotification {

    public SurpriseNotification() {
        super();
    }

    /**
     * The title is read before the text to mirror writeToParcel. Both are strings, so a mismatched
     * order would swap them without any error.
     */
    public SurpriseNotification(Parcel source) {
        super(source);
        surpriseTitle = source.readString();
        surpriseText = source.readString();
    }

    @Override
    public String getAgeKey() {
        return "surprise_owner_age";
    }

    @Override
    public String getAvatarKey() {
        return "surprise_owner_avatar_180";
    }

    @Override
    public String getCityKey() {
        return "surprise_owner_city";
    }

    @Override
    public String getLoginKey() {
        return "surprise_owner_login";
    }

    @Override
    public String getNameKey() {
        return "surprise_owner_name";
    }

    @Override
    public String getSexKey() {
        return "surprise_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "surprise_owner_state";
    }

    public void setSurpriseTitle(String surpriseTitle) {
        this.surpriseTitle = surpriseTitle;
    }

    public void setSurpriseText(String surpriseText) {
        this.surpriseText = surpriseText;
    }

    public String getSurpriseTitle() {
        return surpriseTitle;
    }

    public String getSurpriseText() {
        return surpriseText;
    }

    // Whether the sender's avatar is moderated, for the gift dialog
    public boolean getGiftInfo() {
        return hasAvatar();
    }

    // Whether the sender's avatar is marked intimate (strawberry), for the gift dialog
    public boolean getGiftExtra() {
        return hasPhoto();
    }

    private String surpriseTitle;
    private String surpriseText;

    /**
     * Parcelable rebuilds instances through this static field; newArray only allocates the typed
     * array.
     */
    public static final Creator<SurpriseNotification> CREATOR = new Creator<SurpriseNotification>() {
        @Override
        public SurpriseNotification createFromParcel(Parcel source) {
            return new SurpriseNotification(source);
        }

        @Override
        public SurpriseNotification[] newArray(int size) {
            return new SurpriseNotification[size];
        }
    };

    /**
     * Appends two strings after the base layout, in the order the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(surpriseTitle);
        dest.writeString(surpriseText);
    }
}
