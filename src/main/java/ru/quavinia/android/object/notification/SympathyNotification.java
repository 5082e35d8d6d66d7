/*
 * A notification about sympathy, adding one boxed Boolean flag to the base fields and returning
 * sympathy_owner_ keys. The flag is parcelled with writeSerializable and read back with
 * readSerializable, so a null value survives the round trip. getSympathetic reports null as false.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class SympathyNotification extends BaseNotification {

    public SympathyNotification() {
        super();
    }

    public SympathyNotification(Parcel source) {
        super(source);
        // The cast matches the Boolean that writeToParcel writes as its last value, after the base
        // fields.
        sympathetic = (Boolean) source.readSerializable();
    }

    @Override
    public String getAgeKey() {
        return "sympathy_owner_age";
    }

    @Override
    public String getAvatarKey() {
        return "sympathy_owner_avatar_180";
    }

    @Override
    public String getCityKey() {
        return "sympathy_owner_city";
    }

    @Override
    public String getLoginKey() {
        return "sympathy_owner_login";
    }

    @Override
    public String getNameKey() {
        return "sympathy_owner_name";
    }

    @Override
    public String getSexKey() {
        return "sympathy_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "sympathy_owner_state";
    }

    public void setSympathetic(boolean sympathetic) {
        this.sympathetic = sympathetic;
    }

    public boolean getSympathetic() {
        // Unboxing a null Boolean would throw, so null maps to false. This covers instances built
        // with the no-argument constructor before setSympathetic is called.
        return sympathetic != null ? sympathetic : false;
    }

    /**
     * Boxed so it can stay null until set; setSympathetic autoboxes, after which it is never null.
     */
    private Boolean sympathetic;

    public static final Creator<SympathyNotification> CREATOR = new Creator<SympathyNotification>() {
        @Override
        public SympathyNotification createFromParcel(Parcel source) {
            return new SympathyNotification(source);
        }

        @Override
        public SympathyNotification[] newArray(int size) {
            return new SympathyNotification[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(sympathetic);
    }
}
