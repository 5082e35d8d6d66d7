/*
 * Holds one chat message from the server and passes it between Android components as a Parcelable.
 * Its start and end times stay as server time strings. toVo turns it into the
 * ru.quavinia.android.vo.Message object, parsing those strings with TimeUtils.parseServerTime.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import ru.quavinia.android.utils.TimeUtils;

public class Message implements Parcelable {

    private static Pattern photoLinkPattern = Pattern.compile(
            "<a(?:\\s+href=\"#\"|\\s+host=\"photo\"|\\s+resource=\"(.*?)\"){3}.*?>\\s*<div.*?>\\s*</div>\\s*<img\\s+src=\"(.*?)\"\\s*/?>\\s*</a>"
    );

    private long id;
    private String text;
    private String startDate;
    private String endDate;
    private boolean deleted;
    private boolean hidden;
    private String photoUrl;

    public Message() {
    }

    public Message(long id, String text, String startDate, String endDate, boolean deleted, boolean hidden, String photoUrl) {
        this.id = id;
        this.text = text;
        this.startDate = startDate;
        this.endDate = endDate;
        this.deleted = deleted;
        this.hidden = hidden;
        this.photoUrl = photoUrl;
    }

    public long getId() {
        return id;
    }

    /**
     * A null time string becomes a null Date instead of being parsed. The text, id and the given
     * from and to go into the new object, with an empty list and a null as the fifth argument.
     */
    public ru.quavinia.android.vo.Message toVo(String from, String to) {
        Date sd = startDate != null ? new Date(TimeUtils.parseServerTime(startDate)) : null;
        Date ed = endDate != null ? new Date(TimeUtils.parseServerTime(endDate)) : null;
        return new ru.quavinia.android.vo.Message(text, new ArrayList<>(), sd, ed, null, from, to, id);
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Booleans arrive as single bytes, and any nonzero byte reads as true; the read order must
     * match writeToParcel.
     */
    public Message(Parcel in) {
        id = in.readLong();
        text = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        deleted = in.readByte() != 0;
        hidden = in.readByte() != 0;
        photoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes deleted and hidden as one byte each, 1 or 0, in the positions the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(photoUrl);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
