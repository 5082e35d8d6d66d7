/*
 * Holds five string settings for the long-poll connection and carries them through a Parcel. The
 * parcel constructor and writeToParcel must visit the fields in the same order: host, key, lastId,
 * channelPrefix, channelSuffix. All five are strings, so a swap would mix values silently rather
 * than fail.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Long-poll settings: host (may carry ":port"), name of the poll's query parameter, first cursor,
 * channel prefix and the user's own channel suffix.
 */
public class Comet implements Parcelable {
    private String host;
    private String key;
    private String lastId;
    private String channelPrefix;
    private String channelSuffix;

    public Comet() {

    }

    /**
     * Any field may be null. readString returns null where writeString wrote null, so unset
     * settings stay unset after the round trip.
     */
    protected Comet(Parcel in) {
        host = in.readString();
        key = in.readString();
        lastId = in.readString();
        channelPrefix = in.readString();
        channelSuffix = in.readString();
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The cursor is kept as a string, and nothing here parses it or checks its form.
     */
    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public String getChannelPrefix() {
        return channelPrefix;
    }

    public void setChannelPrefix(String channelPrefix) {
        this.channelPrefix = channelPrefix;
    }

    public String getChannelSuffix() {
        return channelSuffix;
    }

    public void setChannelSuffix(String channelSuffix) {
        this.channelSuffix = channelSuffix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the parcel constructor reads against.
        dest.writeString(host);
        dest.writeString(key);
        dest.writeString(lastId);
        dest.writeString(channelPrefix);
        dest.writeString(channelSuffix);
    }

    public static final Parcelable.Creator<Comet> CREATOR = new Parcelable.Creator<Comet>() {
        @Override
        public Comet createFromParcel(Parcel source) {
            return new Comet(source);
        }

        @Override
        public Comet[] newArray(int size) {
            return new Comet[size];
        }
    };
}
