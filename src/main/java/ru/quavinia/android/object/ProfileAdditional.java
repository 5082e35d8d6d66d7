/*
 * Holds supplementary profile attributes that are set only through setters, and passes them
 * between Android components as a Parcelable.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileAdditional implements Parcelable {

    private String nickname;
    private String occupation;

    private String hairColor;
    private String eyeColor;
    private String bodyType;

    private boolean premium;
    /**
     * Stored and parcelled as a long via writeLong and readLong.
     */
    private long lastSeen;
    private String statusText;

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public ProfileAdditional() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries occupation, hair colour, eye colour, body type, the last-seen long
        // and the status text, in that order. The Parcel constructor reads exactly these six
        // values back in the same sequence, so a field written here must be read there at the same
        // position.
        dest.writeString(occupation);
        dest.writeString(hairColor);
        dest.writeString(eyeColor);
        dest.writeString(bodyType);

        dest.writeLong(lastSeen);
        dest.writeString(statusText);
    }

    /**
     * Android looks up this CREATOR by name to rebuild ProfileAdditional objects and arrays from a
     * parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ProfileAdditional> CREATOR
            = new Parcelable.Creator<ProfileAdditional>() {
        @Override
        public ProfileAdditional createFromParcel(Parcel in) {
            return new ProfileAdditional(in);
        }

        @Override
        public ProfileAdditional[] newArray(int size) {
            return new ProfileAdditional[size];
        }
    };

    /**
     * Each read must match the type of the write at the same position: four strings, then a long,
     * then a string.
     */
    public ProfileAdditional(Parcel in) {
        occupation = in.readString();
        hairColor = in.readString();
        eyeColor = in.readString();
        bodyType = in.readString();

        lastSeen = in.readLong();
        statusText = in.readString();

    }
}
