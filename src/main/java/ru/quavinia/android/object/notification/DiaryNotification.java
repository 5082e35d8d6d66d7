/*
 * A notification about a diary entry that adds only the diary title to the base fields. Its key
 * getters return diary_owner_ keys. In the parcel, the title is the single value after the base
 * fields, written by writeToParcel and read back by the Parcel constructor after super(source).
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class DiaryNotification extends BaseNotification {

    public DiaryNotification() {
        super();
    }

    /**
     * The title is read last because writeToParcel writes it after every base field.
     */
    public DiaryNotification(Parcel source) {
        super(source);
        diaryTitle = source.readString();
    }

    @Override
    public String getAgeKey() {
        return "diary_owner_age";
    }

    @Override
    public String getAvatarKey() {
        return "diary_owner_avatar_180";
    }

    @Override
    public String getCityKey() {
        return "diary_owner_city";
    }

    @Override
    public String getLoginKey() {
        return "diary_owner_login";
    }

    @Override
    public String getNameKey() {
        return "diary_owner_name";
    }

    @Override
    public String getSexKey() {
        return "diary_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "diary_owner_state";
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    private String diaryTitle;

    /**
     * Static creator that Parcelable requires; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<DiaryNotification> CREATOR = new Creator<DiaryNotification>() {
        @Override
        public DiaryNotification createFromParcel(Parcel source) {
            return new DiaryNotification(source);
        }

        @Override
        public DiaryNotification[] newArray(int size) {
            return new DiaryNotification[size];
        }
    };

    /**
     * Extends the base layout by one string, which the Parcel constructor reads in the same slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(diaryTitle);
    }
}
