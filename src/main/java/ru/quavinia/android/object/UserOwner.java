/*
 * Extends the shared user card with the owner's account details and appends them to the base
 * Parcel format in declaration order. The constructor interleaves its own values with the base
 * ones: rating and money come right after photosCount, and states after interestAge. It passes
 * only the base values to User. online is a Boolean, so it can be true, false or null.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The own card ("user/info" with my = true): adds balance, rating, account states, search place
 * and the status text.
 */
public class UserOwner extends User {
    private int rating;
    private int money;
    /**
     * Account state codes as a list that may be null; parcelled with writeStringList.
     */
    private ArrayList<String> states;
    private boolean recommendUp;
    private boolean recommendExtendVip;
    private boolean invisible;
    private boolean inSearch;
    // Place in search (the own info's rating)
    private int place;
    private String status;
    /**
     * Nullable, unlike the other flags, and null stays distinct from false through getOnline and
     * the Parcel.
     */
    private Boolean online;

    public UserOwner(String login, String name, short age, String sex, Long avatar, String avatar100,
                     String avatar180, String country, String region, String city, String metro,
                     String zodiac, String birth, boolean vip, int photosCount, int rating, int money,
                     ArrayList<String> interests, String interestAge, ArrayList<String> states,
                     boolean blocked, boolean favorite, boolean onlineNotify, boolean recommendUp,
                     boolean recommendExtendVip, boolean moderated, boolean strawberry, int cityId,
                     int regionId, int countryId, String avatarFullSize, boolean invisible,
                     boolean inSearch, int place, String status, Boolean online) {
        super(login, name, age, sex, avatar, avatar100, avatar180, country, region, city, metro,
                zodiac, birth, vip, photosCount, interests, interestAge, blocked, favorite,
                onlineNotify, moderated, strawberry, cityId, regionId, countryId, avatarFullSize);
        this.rating = rating;
        this.money = money;
        this.states = states;
        this.recommendUp = recommendUp;
        this.recommendExtendVip = recommendExtendVip;
        this.invisible = invisible;
        this.inSearch = inSearch;
        this.place = place;
        this.status = status;
        this.online = online;
    }

    protected UserOwner(Parcel in) {
        // Base fields come first, because super.writeToParcel writes them before this class's
        // fields.
        super(in);
        rating = in.readInt();
        money = in.readInt();
        states = in.createStringArrayList();
        recommendUp = in.readInt() == 1;
        recommendExtendVip = in.readInt() == 1;
        invisible = in.readInt() == 1;
        inSearch = in.readInt() == 1;
        place = in.readInt();
        status = in.readString();
        // readValue with Boolean's class loader restores what writeValue stored, including null,
        // which readInt could not represent.
        online = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public int getPlace() {
        return place;
    }

    public boolean isInSearch() {
        return inSearch;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the boxed value, so callers must check for null before unboxing.
     */
    public Boolean getOnline() {
        return online;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rating);
        dest.writeInt(money);
        dest.writeStringList(states);
        dest.writeInt(recommendUp ? 1 : 0);
        dest.writeInt(recommendExtendVip ? 1 : 0);
        dest.writeInt(invisible ? 1 : 0);
        dest.writeInt(inSearch ? 1 : 0);
        // place, status and online close the Parcel; any new field must be added at the same point
        // in both methods.
        dest.writeInt(place);
        dest.writeString(status);
        dest.writeValue(online);
    }

    /**
     * Reading a UserOwner from a Parcel needs this CREATOR, since User declares none.
     */
    public static final Parcelable.Creator<UserOwner> CREATOR = new Parcelable.Creator<UserOwner>() {
        @Override
        public UserOwner createFromParcel(Parcel source) {
            return new UserOwner(source);
        }

        @Override
        public UserOwner[] newArray(int size) {
            return new UserOwner[size];
        }
    };
}
