/*
 * Holds one user from a likes list and passes it between Android components as a Parcelable. It is
 * built with the empty constructor and setters. As a BaseUserInfo it answers the profile getters
 * from its own fields; getAddress always returns null and isMale always returns false. hasAvatar
 * and hasPhoto reuse the online and vip flags.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class LikedUser extends BaseUserInfo {
    private String nickname;
    private String avatarUrl;
    private String city;
    private String country;
    private int age;
    private String status;
    private String thumbnail;
    private boolean online;
    private boolean vip;
    private List<String> interests;
    /**
     * Written by both setBio and setTms, so whichever runs last decides the value.
     */
    private String bio;

    public LikedUser() {

    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Returns the online flag.
     */
    @Override
    public boolean hasAvatar() {
        return online;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * Returns the vip flag.
     */
    @Override
    public boolean hasPhoto() {
        return vip;
    }

    @Override
    public int getAge() {
        return age;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getCountry() {
        return country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Another name for setCity; both write the same city field.
     */
    public void setCityName(String cityName) {
        setCity(cityName);
    }

    /**
     * The like time is kept in bio; the likers list pages by the last row's getBio().
     */
    public void setTms(String tms) {
        setBio(tms);
    }

    /**
     * No address is kept for a liked user, so callers always get null.
     */
    @Override
    public String getAddress() {
        return null;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public List<String> getInterests() {
        return interests;
    }

    /**
     * Always false; no gender value is stored in this class.
     */
    @Override
    public boolean isMale() {
        return false;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns the same list object as getInterests.
     */
    public List<String> getInterestsList() {
        return interests;
    }

    public String getBio() {
        return bio;
    }

    /**
     * Mirrors writeToParcel's order: four strings, age, two strings, the interests list, bio, then
     * the two flags. interests starts as an empty list, so a null list written on the other side
     * reads back empty.
     */
    public LikedUser(Parcel p) {
        this.nickname = p.readString();
        this.avatarUrl = p.readString();
        this.city = p.readString();
        this.country = p.readString();
        this.age = p.readInt();
        this.status = p.readString();
        this.thumbnail = p.readString();
        this.interests = new LinkedList<>();
        p.readStringList(this.interests);
        this.bio = p.readString();
        this.online = p.readInt() == 1;
        this.vip = p.readInt() == 1;
    }

    public static final Parcelable.Creator<LikedUser> CREATOR = new Parcelable.Creator<LikedUser>() {
        @Override
        public LikedUser createFromParcel(Parcel source) {
            return new LikedUser(source);
        }

        @Override
        public LikedUser[] newArray(int size) {
            return new LikedUser[size];
        }
    };

    /**
     * This write order is the format the Parcel constructor expects; change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeInt(age);
        dest.writeString(status);
        dest.writeString(thumbnail);
        dest.writeStringList(interests);
        dest.writeString(bio);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(vip ? 1 : 0);
    }
}
