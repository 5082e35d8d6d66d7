/*
 * Holds nine VIP feature flags and passes them between Android components as a Parcel of nine
 * ints. Writing and reading use the order badge, hideOnline, priorityMessages, noAds, topProfile,
 * boost, stealth, extraPhotos, support. That differs from the field declaration order, so a new
 * flag must be added at the same position in both methods, not simply next to its field. A new
 * instance from the no-argument constructor starts with every flag false.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class VIPSetting implements Parcelable {

    private boolean extraPhotos;
    private boolean topProfile;
    private boolean priorityMessages;
    private boolean boost;
    private boolean stealth;
    private boolean badge;
    private boolean hideOnline;
    private boolean noAds;
    private boolean support;

    public VIPSetting() {

    }

    /**
     * Each int becomes true only when it equals 1. A 0 or any other value gives false, so a stream
     * with fewer than nine ints misreads the rest.
     */
    public VIPSetting(Parcel in) {
        badge = in.readInt() == 1;
        hideOnline = in.readInt() == 1;
        priorityMessages = in.readInt() == 1;
        noAds = in.readInt() == 1;
        topProfile = in.readInt() == 1;
        boost = in.readInt() == 1;
        stealth = in.readInt() == 1;
        extraPhotos = in.readInt() == 1;
        support = in.readInt() == 1;
    }

    public void setExtraPhotos(boolean extraPhotos) {
        this.extraPhotos = extraPhotos;
    }

    public boolean getExtraPhotos() {
        return extraPhotos;
    }

    public void setTopProfile(boolean topProfile) {
        this.topProfile = topProfile;
    }

    public boolean getTopProfile() {
        return topProfile;
    }

    public void setPriorityMessages(boolean priorityMessages) {
        this.priorityMessages = priorityMessages;
    }

    public boolean getPriorityMessages() {
        return priorityMessages;
    }

    public void setBoost(boolean boost) {
        this.boost = boost;
    }

    public boolean getBoost() {
        return boost;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setStealth(boolean stealth) {
        this.stealth = stealth;
    }

    public boolean getStealth() {
        return stealth;
    }

    public void setBadge(boolean badge) {
        this.badge = badge;
    }

    public boolean getBadge() {
        return badge;
    }

    public void setHideOnline(boolean hideOnline) {
        this.hideOnline = hideOnline;
    }

    public boolean getHideOnline() {
        return hideOnline;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }

    public boolean getNoAds() {
        return noAds;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public boolean getSupport() {
        return support;
    }

    /**
     * Android resolves this static field by name to recreate VIPSetting objects from a Parcel.
     */
    public static final Parcelable.Creator<VIPSetting> CREATOR = new Parcelable.Creator<VIPSetting>() {
        @Override
        public VIPSetting createFromParcel(Parcel in) {
            return new VIPSetting(in);
        }

        @Override
        public VIPSetting[] newArray(int size) {
            return new VIPSetting[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false, in the order the Parcel constructor reads them back.
        dest.writeInt(badge ? 1 : 0);
        dest.writeInt(hideOnline ? 1 : 0);
        dest.writeInt(priorityMessages ? 1 : 0);
        dest.writeInt(noAds ? 1 : 0);
        dest.writeInt(topProfile ? 1 : 0);
        dest.writeInt(boost ? 1 : 0);
        dest.writeInt(stealth ? 1 : 0);
        dest.writeInt(extraPhotos ? 1 : 0);
        dest.writeInt(support ? 1 : 0);
    }
}
