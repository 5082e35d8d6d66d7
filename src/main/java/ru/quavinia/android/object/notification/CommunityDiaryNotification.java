/*
 * A notification about a community diary entry that adds the entry's title and body to the base
 * fields. Its key getters return diary_owner_ keys for the owner's profile values. A parcel round
 * trip depends on the base fields coming first, then diaryTitle and then diaryBody, in the same
 * order in writeToParcel and the Parcel constructor.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class CommunityDiaryNotification extends BaseNotification {

    public CommunityDiaryNotification() {
        super();
    }

    /**
     * Base fields are consumed by super(source) first. Title is then read before body to match
     * writeToParcel, since both are plain strings and a mismatch would swap them silently.
     */
    public CommunityDiaryNotification(Parcel source) {
        super(source);
        diaryTitle = source.readString();
        diaryBody = source.readString();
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

    public void setDiaryBody(String diaryBody) {
        this.diaryBody = diaryBody;
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    public String getDiaryBody() {
        return diaryBody;
    }

    private String diaryTitle;
    private String diaryBody;

    /**
     * Parcelable finds this static field to rebuild instances. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<CommunityDiaryNotification> CREATOR = new Creator<CommunityDiaryNotification>() {
        @Override
        public CommunityDiaryNotification createFromParcel(Parcel source) {
            return new CommunityDiaryNotification(source);
        }

        @Override
        public CommunityDiaryNotification[] newArray(int size) {
            return new CommunityDiaryNotification[size];
        }
    };

    /**
     * Appends after the base layout; keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(diaryTitle);
        dest.writeString(diaryBody);
    }
}
