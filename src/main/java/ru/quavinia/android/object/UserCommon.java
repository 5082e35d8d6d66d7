/*
 * Extends the shared user card with presence details and appends them to the base Parcel format.
 * The constructor takes online, lastSeen and lastSeenType right after sex, then hands the
 * remaining values to the base constructor in User's order. Callers must follow this signature,
 * not User's.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Another user's card ("user/info" with my = false): adds the online state and last visit.
 */
public class UserCommon extends User {
    private boolean online;
    private String lastSeen;
    private String lastSeenType;

    public UserCommon(String login, String name, short age, String sex, boolean online, String lastSeen,
                      String lastSeenType, Long avatar, String avatar100, String avatar180,
                      String country, String region, String city, String metro, String zodiac,
                      String birth, boolean vip, int photosCount, ArrayList<String> interests,
                      String interestAge, boolean blocked, boolean favorite, boolean onlineNotify,
                      boolean moderated, boolean strawberry, int cityId, int regionId, int countryId,
                      String avatarFullSize) {
        super(login, name, age, sex, avatar, avatar100, avatar180, country, region, city, metro,
                zodiac, birth, vip, photosCount, interests, interestAge, blocked, favorite,
                onlineNotify, moderated, strawberry, cityId, regionId, countryId, avatarFullSize);
        this.online = online;
        this.lastSeen = lastSeen;
        this.lastSeenType = lastSeenType;
    }

    protected UserCommon(Parcel in) {
        // Base fields must be read first, because super.writeToParcel writes them before the three
        // fields below.
        super(in);
        // online travels as 1 or 0; lastSeen and lastSeenType keep null when unset.
        online = in.readInt() == 1;
        lastSeen = in.readString();
        lastSeenType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(online ? 1 : 0);
        dest.writeString(lastSeen);
        dest.writeString(lastSeenType);
    }

    /**
     * Reading a UserCommon from a Parcel needs this CREATOR, since User declares none.
     */
    public static final Parcelable.Creator<UserCommon> CREATOR = new Parcelable.Creator<UserCommon>() {
        @Override
        public UserCommon createFromParcel(Parcel source) {
            return new UserCommon(source);
        }

        @Override
        public UserCommon[] newArray(int size) {
            return new UserCommon[size];
        }
    };
}
