/*
 * Holds one profile guest and passes it between Android components as a Parcelable. It is filled
 * field by field through setters after the empty constructor. It extends BaseUserInfo and answers
 * the overridden getters from its own fields. hasAvatar and hasPhoto are answered from the online
 * and vip flags. The Parcel constructor reads the same seventeen values in the same order that
 * writeToParcel writes them.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

/**
 * Гость профиля
 */

@Deprecated
public class Guest extends BaseUserInfo implements HasAvatar {
    /**
     * name, district, status, phone, hidden and blocked have setters but no getters here; they are
     * still carried through the Parcel.
     */
    private String name;
    private String avatarUrl;
    private String city;
    private String country;
    private int age;
    private String district;
    private String thumbnail;
    private String status;
    private String phone;
    private String address;
    private boolean online;
    private boolean vip;
    private List<String> interests;
    private boolean male;
    private boolean hidden;
    private boolean blocked;
    /**
     * Stored and parceled as a raw long with no conversion; nothing here gives it a unit.
     */
    private long timestamp;

    /**
     * Leaves every field at its default (null, 0 or false) until the setters run; interests stays
     * null until setInterests is called.
     */
    public Guest() {

    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Reports the online flag, so setOnline also changes what this returns.
     */
    @Override
    public boolean hasAvatar() {
        return online;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Reports the vip flag, so setVip also changes what this returns.
     */
    @Override
    public boolean hasPhoto() {
        return vip;
    }

    @Override
    public int getAge() {
        return age;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getCountry() {
        return country;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public List<String> getInterests() {
        return interests;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public boolean isMale() {
        return male;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Reads in the exact order writeToParcel writes. The interests list is created first because
     * readStringList only fills a given list, and a null list written on the other side arrives as
     * an empty one.
     */
    public Guest(Parcel p) {
        this.name = p.readString();
        this.avatarUrl = p.readString();
        this.city = p.readString();
        this.country = p.readString();
        this.age = p.readInt();
        this.district = p.readString();
        this.thumbnail = p.readString();
        this.status = p.readString();
        this.phone = p.readString();
        this.address = p.readString();
        this.interests = new LinkedList<>();
        p.readStringList(this.interests);
        // Each boolean is an int on the wire, and only 1 is read as true.
        this.online = p.readInt() == 1;
        this.vip = p.readInt() == 1;
        this.male = p.readInt() == 1;
        this.hidden = p.readInt() == 1;
        this.blocked = p.readInt() == 1;
        // timestamp is last in both read and write, so a field appended to writeToParcel must be
        // read after it.
        this.timestamp = p.readLong();
    }

    public static final Parcelable.Creator<Guest> CREATOR = new Parcelable.Creator<Guest>() {
        @Override
        public Guest createFromParcel(Parcel source) {
            return new Guest(source);
        }

        @Override
        public Guest[] newArray(int size) {
            return new Guest[size];
        }
    };

    /**
     * Null strings and a null interests list can be written; the strings come back null and the
     * list comes back empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeInt(age);
        dest.writeString(district);
        dest.writeString(thumbnail);
        dest.writeString(status);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeStringList(interests);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(vip ? 1 : 0);
        dest.writeInt(male ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(blocked ? 1 : 0);
        dest.writeLong(timestamp);
    }
}
