/*
 * Deprecated record of profile settings: name, avatar, last-seen value, age bounds, weight, city,
 * status text and several flags, carried between Android components through Parcel. The Parcel
 * constructor and writeToParcel walk the same fixed sequence of string, long, int and
 * boolean-as-int values. A field that is added or moved must therefore be added or moved at the
 * same position in both. The class also exposes two static date patterns.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

@Deprecated
public class ProfileSettings implements Parcelable {

    private String name;
    private String avatarUrl;
    private long lastSeen;
    private int minAge;
    private int maxAge;
    private int weight;
    @Deprecated
    private boolean legacyFlag;
    private boolean showOnline;
    private boolean showAge;
    private String city;
    private int cityId;
    private String statusText;
    private boolean notifyNew;

    /**
     * A single d formats days below ten without a leading zero.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d");
    @Deprecated
    public static final SimpleDateFormat legacyDateFormat = new SimpleDateFormat("d-MM-yyy");

    public ProfileSettings() {
    }

    /**
     * Every value must be read with the same type and at the same position that writeToParcel
     * used. A readInt where a readLong was written misaligns every field after it.
     */
    public ProfileSettings(Parcel in) {
        name = in.readString();
        avatarUrl = in.readString();
        lastSeen = in.readLong();
        minAge = in.readInt();
        maxAge = in.readInt();
        weight = in.readInt();
        // The three flags and notifyNew are true only when the stored int is exactly 1.
        legacyFlag = in.readInt() == 1;
        showOnline = in.readInt() == 1;
        showAge = in.readInt() == 1;
        city = in.readString();
        cityId = in.readInt();
        statusText = in.readString();
        notifyNew = in.readInt() == 1;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setShowAge(boolean showAge) {
        this.showAge = showAge;
    }

    public String getCity() {
        return city;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setNotifyNew(boolean notifyNew) {
        this.notifyNew = notifyNew;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Deprecated
    public void setLegacyFlag(boolean legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    public int getWeight() {
        return weight;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setShowOnline(boolean showOnline) {
        this.showOnline = showOnline;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Reads the same field as isHideSex, so the two always return the same value.
     */
    public boolean getShowAge() {
        return showAge;
    }

    // showAge holds the "hide_sex_on_money" flag
    public boolean isHideSex() {
        return showAge;
    }

    public boolean getNotifyNew() {
        return notifyNew;
    }

    @Deprecated
    public boolean getLegacyFlag() {
        return legacyFlag;
    }

    public boolean getShowOnline() {
        return showOnline;
    }

    /**
     * Android finds this field by name when unparceling; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<ProfileSettings> CREATOR = new Creator<ProfileSettings>() {
        @Override
        public ProfileSettings createFromParcel(Parcel source) {
            return new ProfileSettings(source);
        }

        @Override
        public ProfileSettings[] newArray(int size) {
            return new ProfileSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is name, avatarUrl, lastSeen as a long, then minAge, maxAge and weight, then
        // legacyFlag, showOnline and showAge, then city, cityId, statusText and notifyNew; keep it
        // in step with the Parcel constructor.
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeLong(lastSeen);
        dest.writeInt(minAge);
        dest.writeInt(maxAge);
        dest.writeInt(weight);
        dest.writeInt(legacyFlag ? 1 : 0);
        dest.writeInt(showOnline ? 1 : 0);
        dest.writeInt(showAge ? 1 : 0);
        dest.writeString(city);
        dest.writeInt(cityId);
        dest.writeString(statusText);
        dest.writeInt(notifyNew ? 1 : 0);
    }
}
