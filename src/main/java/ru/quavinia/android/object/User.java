/*
 * Keeps the profile fields both card types share and fixes the leading part of their Parcel
 * format. The class is abstract and declares no CREATOR, so parcels are rebuilt through a
 * subclass. That subclass's constructor must call super(in) before reading anything of its own.
 * getAvatar(Context) chooses among three avatar urls by screen density.
 */
package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * User card from "user/info": the fields shared by another user's card (UserCommon) and the own
 * one (UserOwner). Subclasses write their own fields after these and read them after
 * super(Parcel).
 */
public abstract class User implements Parcelable {
    private String login;
    private String name;
    /**
     * Stored as a short but written to the Parcel as an int and narrowed back on reading; getAge
     * widens it to int.
     */
    private short age;
    private String sex;
    // Photo id of the avatar
    private Long avatar;
    /**
     * avatar100, avatar180 and avatarFullSize can each be null; getAvatar(Context) falls back to
     * avatar180 when the preferred one is missing.
     */
    private String avatar100;
    private String avatar180;
    private String avatarFullSize;
    private String country;
    private String region;
    private String city;
    private String metro;
    private String zodiac;
    private String birth;
    private boolean vip;
    private int photosCount;
    /**
     * May be null; writeStringList and createStringArrayList carry a null list through the Parcel
     * as null.
     */
    private ArrayList<String> interests;
    private String interestAge;
    private boolean blocked;
    private boolean favorite;
    private boolean onlineNotify;
    private boolean moderated;
    private boolean strawberry;
    /**
     * Numeric counterparts of the country, region and city names.
     */
    private int cityId;
    private int regionId;
    private int countryId;

    protected User(String login, String name, short age, String sex, Long avatar, String avatar100,
                   String avatar180, String country, String region, String city, String metro,
                   String zodiac, String birth, boolean vip, int photosCount,
                   ArrayList<String> interests, String interestAge, boolean blocked,
                   boolean favorite, boolean onlineNotify, boolean moderated, boolean strawberry,
                   int cityId, int regionId, int countryId, String avatarFullSize) {
        this.login = login;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.avatar = avatar;
        this.avatar100 = avatar100;
        this.avatar180 = avatar180;
        this.country = country;
        this.region = region;
        this.city = city;
        this.metro = metro;
        this.zodiac = zodiac;
        this.birth = birth;
        this.vip = vip;
        this.photosCount = photosCount;
        this.interests = interests;
        this.interestAge = interestAge;
        this.blocked = blocked;
        this.favorite = favorite;
        this.onlineNotify = onlineNotify;
        this.moderated = moderated;
        this.strawberry = strawberry;
        this.cityId = cityId;
        this.regionId = regionId;
        this.countryId = countryId;
        this.avatarFullSize = avatarFullSize;
    }

    /**
     * Reads in the exact order writeToParcel writes. avatarFullSize comes right after avatar180
     * here, even though the constructor takes it last.
     */
    protected User(Parcel in) {
        login = in.readString();
        name = in.readString();
        age = (short) in.readInt();
        sex = in.readString();
        // readValue restores the nullable Long that writeValue stored, so a null id stays null
        // rather than becoming 0.
        avatar = (Long) in.readValue(Long.class.getClassLoader());
        avatar100 = in.readString();
        avatar180 = in.readString();
        avatarFullSize = in.readString();
        country = in.readString();
        region = in.readString();
        city = in.readString();
        metro = in.readString();
        zodiac = in.readString();
        birth = in.readString();
        // Booleans travel as 1 or 0; any other int reads as false.
        vip = in.readInt() == 1;
        photosCount = in.readInt();
        interests = in.createStringArrayList();
        interestAge = in.readString();
        blocked = in.readInt() == 1;
        favorite = in.readInt() == 1;
        onlineNotify = in.readInt() == 1;
        moderated = in.readInt() == 1;
        strawberry = in.readInt() == 1;
        cityId = in.readInt();
        regionId = in.readInt();
        countryId = in.readInt();
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Url of the 180 px avatar, or null when the user has none.
     */
    public String getAvatar() {
        return avatar180;
    }

    /**
     * Avatar url for the screen density: 100 px below hdpi, the full size from xhdpi up (when the
     * server sent one), 180 px otherwise.
     */
    public String getAvatar(Context context) {
        // densityDpi is the screen's density in dots per inch. A value of 320 (xhdpi) or more
        // picks the full-size url when present. Below 240 (hdpi), for example 160, it picks the
        // 100 px url when present. Exactly 240, or a preferred url that is null, falls back to the
        // 180 px url.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density >= DisplayMetrics.DENSITY_XHIGH && avatarFullSize != null) {
            return avatarFullSize;
        } else if (density < DisplayMetrics.DENSITY_HIGH && avatar100 != null) {
            return avatar100;
        }
        return avatar180;
    }

    public ArrayList<String> getInterests() {
        return interests;
    }

    public boolean getModerated() {
        return moderated;
    }

    public boolean getStrawberry() {
        return strawberry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(sex);
        dest.writeValue(avatar);
        dest.writeString(avatar100);
        dest.writeString(avatar180);
        dest.writeString(avatarFullSize);
        dest.writeString(country);
        dest.writeString(region);
        dest.writeString(city);
        dest.writeString(metro);
        dest.writeString(zodiac);
        dest.writeString(birth);
        dest.writeInt(vip ? 1 : 0);
        dest.writeInt(photosCount);
        dest.writeStringList(interests);
        dest.writeString(interestAge);
        dest.writeInt(blocked ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(onlineNotify ? 1 : 0);
        dest.writeInt(moderated ? 1 : 0);
        dest.writeInt(strawberry ? 1 : 0);
        dest.writeInt(cityId);
        dest.writeInt(regionId);
        dest.writeInt(countryId);
    }

    /**
     * Returns the boxed id, which can be null; unboxing it into a long without a check would
     * throw.
     */
    public Long getAvatarId() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getBirth() {
        return birth;
    }
}
