/*
 * Mutable base for user rows, filled through its setters and passed between components as a
 * Parcelable. Several getters return the same field under other names: getSex and getGender,
 * getCity and getAddress, getState and getStatus, and getAvatarUrl and getThumbnail; getThumbUrl
 * delegates to getThumbnail. The class is abstract and declares no CREATOR, so each concrete
 * subclass has to provide one. A subclass that adds fields has to write them after
 * super.writeToParcel and read them after super(in), since the fields here come first.
 */
package ru.quavinia.android.object;

import ru.quavinia.android.utils.HasAvatar;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Common part of the user rows of the favourites, blacklist and view-history lists (and of the
 * older liked-user and guest models, which keep their own copies of some fields). The Parcel
 * constructor reads the fields in the order writeToParcel writes them.
 */
public abstract class BaseUserInfo implements Parcelable, HasAvatar {
    private String login;
    private String name;
    private String sex;
    private String city;
    private String zodiac;
    private int age;
    private String avatar;
    private List<String> states;
    private String lastSeen;
    private boolean online;
    private boolean moderated;
    private boolean strawberry;

    public BaseUserInfo() {

    }

    /**
     * For subclasses' Parcel constructors, which have to call this before reading their own
     * fields.
     */
    protected BaseUserInfo(Parcel in) {
        login = in.readString();
        name = in.readString();
        sex = in.readString();
        city = in.readString();
        zodiac = in.readString();
        age = in.readInt();
        avatar = in.readString();
        // readStringList needs an existing list to fill; when a null list was written it adds
        // nothing, so a null states comes back as an empty list.
        states = new LinkedList<>();
        in.readStringList(states);
        lastSeen = in.readString();
        online = in.readInt() == 1;
        moderated = in.readInt() == 1;
        strawberry = in.readInt() == 1;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public String getGender() {
        return sex;
    }

    /**
     * Sex "b" is male, anything else female.
     */
    public boolean isMale() {
        // Case is ignored, so "B" also counts as male; a null sex gives false.
        return "b".equalsIgnoreCase(sex);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    /**
     * The list commands carry no country.
     */
    public String getCountry() {
        // Always null, so callers must handle null.
        return null;
    }

    public String getAddress() {
        return city;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public String getZodiac() {
        return zodiac;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getThumbnail() {
        return avatar;
    }

    /**
     * Goes through getThumbnail, so a subclass override of getThumbnail changes this result too,
     * but not getAvatarUrl.
     */
    public String getThumbUrl() {
        return getThumbnail();
    }

    /**
     * The list commands carry no interests.
     */
    public List<String> getInterests() {
        // Always null, so callers must handle null.
        return null;
    }

    public void setStates(List<String> states) {
        this.states = states;
    }

    public List<String> getState() {
        // Returns the stored list itself, not a copy; getStatus returns the same list.
        return states;
    }

    public List<String> getStatus() {
        return states;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setModerated(boolean moderated) {
        this.moderated = moderated;
    }

    /**
     * The avatar counts as present once it has passed moderation and has an url.
     */
    public boolean hasAvatar() {
        // TextUtils.isEmpty treats null and "" alike; for example moderated true with avatar ""
        // gives false.
        return moderated && !TextUtils.isEmpty(avatar);
    }

    public void setStrawberry(boolean strawberry) {
        this.strawberry = strawberry;
    }

    /**
     * Backed by the strawberry (intimate photo) flag, like Photo.hasPhoto.
     */
    public boolean hasPhoto() {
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
        dest.writeString(sex);
        dest.writeString(city);
        dest.writeString(zodiac);
        dest.writeInt(age);
        dest.writeString(avatar);
        dest.writeStringList(states);
        dest.writeString(lastSeen);
        // Flags go out as 1 or 0, and the Parcel constructor reads any value but 1 as false.
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(moderated ? 1 : 0);
        dest.writeInt(strawberry ? 1 : 0);
    }
}
