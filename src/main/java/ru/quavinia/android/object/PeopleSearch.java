/*
 * Holds one set of people search parameters and passes it between Android components as a
 * Parcelable. It is filled through setters after the empty constructor. No getters are present:
 * values leave the object through writeToParcel and come back through the Parcel constructor,
 * which reads them in the same order. hasAvatar and hasPhoto return their own flags, set through
 * setHasAvatar and setHasPhoto.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.quavinia.android.utils.HasAvatar;

/**
 * Модель с параметрами поиска людей
 */

public class PeopleSearch implements Parcelable, HasAvatar {
    private String name;
    private String city;
    private String country;
    private String nickname;
    private String avatarUrl;
    private String bio;
    private boolean online;
    private String status;
    private String photoUrl;
    /**
     * Starts at Integer.MIN_VALUE, not 0, and keeps that value until setAge is called.
     */
    private int age = Integer.MIN_VALUE;
    private boolean verified;
    /**
     * The three lists are ArrayLists, and the Parcel constructor fills fresh ones with
     * readStringList. A null list written on the other side therefore arrives as an empty
     * ArrayList.
     */
    private ArrayList<String> interests;
    private ArrayList<String> hobbies;
    private ArrayList<String> languages;
    private int rating;
    private long timestamp;
    private boolean hasAvatar;
    private boolean hasPhoto;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: name, city, country, the three lists, timestamp, then the profile strings, ints and
     * flags. Every step must line up with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeStringList(interests);
        dest.writeStringList(hobbies);
        dest.writeStringList(languages);
        dest.writeLong(timestamp);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(bio);
        dest.writeInt(online ? 1 : 0);
        dest.writeString(status);
        dest.writeString(photoUrl);
        dest.writeInt(age);
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(rating);
        dest.writeInt(hasAvatar ? 1 : 0);
        dest.writeInt(hasPhoto ? 1 : 0);
    }

    public static final Parcelable.Creator<PeopleSearch> CREATOR = new Parcelable.Creator<PeopleSearch>() {
        @Override
        public PeopleSearch createFromParcel(Parcel source) {
            return new PeopleSearch(source);
        }

        @Override
        public PeopleSearch[] newArray(int size) {
            return new PeopleSearch[size];
        }
    };

    /**
     * Reads in writeToParcel's order; a new field must be added at the same position in both
     * methods.
     */
    public PeopleSearch(Parcel p) {
        this.name = p.readString();
        this.city = p.readString();
        this.country = p.readString();
        this.interests = new ArrayList<>();
        p.readStringList(this.interests);
        this.hobbies = new ArrayList<>();
        p.readStringList(this.hobbies);
        this.languages = new ArrayList<>();
        p.readStringList(this.languages);
        this.timestamp = p.readLong();
        this.nickname = p.readString();
        this.avatarUrl = p.readString();
        this.bio = p.readString();
        this.online = p.readInt() == 1;
        this.status = p.readString();
        this.photoUrl = p.readString();
        // Replaces the field default; an age that was never set was written as Integer.MIN_VALUE
        // and reads back as Integer.MIN_VALUE.
        this.age = p.readInt();
        this.verified = p.readInt() == 1;
        this.rating  = p.readInt();
        this.hasAvatar = p.readInt() == 1;
        this.hasPhoto = p.readInt() == 1;
    }

    /**
     * Every field stays at its Java default except age, which holds Integer.MIN_VALUE; the lists
     * stay null until their setters run.
     */
    public PeopleSearch() {

    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the passed list itself, so later changes to that list show up here.
     */
    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    @Override
    public boolean hasAvatar() {
        return hasAvatar;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHobbies(ArrayList<String> hobbies) {
        this.hobbies = hobbies;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean hasPhoto() {
        return hasPhoto;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setInterests(ArrayList<String> interests) {
        this.interests = interests;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
